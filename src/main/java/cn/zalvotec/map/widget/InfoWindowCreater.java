/*
 * Inflates info-window views for stop points and alarm points on a track, and remembers the
 * address field of the last view made. refreshAddress writes only into that window, so an address
 * that arrives after another window has been created lands in the newer one.
 */
package cn.zalvotec.map.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.bean.TrackModel;
import cn.zalvotec.map.R;

/**
 * 轨迹上停留点、报警点的信息窗口：标题和地址，地址解析后由 refreshAddress 填入最近创建的窗口
 */
public class InfoWindowCreater {
    private final Context mContext;
    private TextView mAddressView;

    public InfoWindowCreater(Context context) {
        mContext = context;
    }

    /** 停留点，标题为它的序号 pno */
    public View create(Context context, TrackModel.DataBean.TravelListBean travel, int stopCount) {
        // The title is the map_stop_point string formatted with travel.pno.
        return create(context.getString(R.string.map_stop_point, travel.pno));
    }

    public View create(TrackModel.DataBean.AlarmListBean alarm) {
        return create(mContext.getString(R.string.map_alarm_point));
    }

    private View create(String title) {
        View view = View.inflate(mContext, R.layout.view_info_window, null);
        ((TextView) view.findViewById(R.id.tv_info_title)).setText(title);
        // Replaces the previous reference on each create.
        mAddressView = view.findViewById(R.id.tv_info_address);
        return view;
    }

    public void refreshAddress(String address) {
        if (mAddressView != null) {
            mAddressView.setText(address);
        }
    }
}
