/*
 * Binds a list of mileage beans into rows showing a device icon, a name and a total distance, and
 * reports row taps by adapter position. onCreateViewHolder inflates one row layout per holder.
 * onBindViewHolder picks the icon in two steps: first an icon family from the bean's Icon string,
 * then one of that family's four states from RS. The listener set through setItemClickListener is
 * read at tap time, so it can be set before or after rows are bound.
 */
package cn.zalvotec.statistics.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.data.remote.model.MileageStatisticsModel;

import java.util.List;
import java.util.Locale;

public class MileageStatisticsAdapter extends RecyclerView.Adapter<MileageStatisticsAdapter.ViewHolder> {
    private Context mContext;
    private ViewHolder holder;
    private View view;
    /**
     * Every icon array keeps the same order (move, stop, offline, unused), so onBindViewHolder can
     * index any family with the same state slot 0 to 3.
     */
    private int[] mElectrombileIconIds = new int[]{R.mipmap.ev_move, R.mipmap.ev_stop, R.mipmap.ev_offline, R.mipmap.ev_unused};
    private int[] mCarIconIds = new int[]{R.mipmap.car_move, R.mipmap.car_stop, R.mipmap.car_offline, R.mipmap.car_unused};
    private int[] mTruckIconIds = new int[]{R.mipmap.truck_move, R.mipmap.truck_stop, R.mipmap.truck_offline, R.mipmap.truck_unused};
    private int[] mBusIconIds = new int[]{R.mipmap.bus_move, R.mipmap.bus_stop, R.mipmap.bus_offline, R.mipmap.bus_unused};
    private int[] mManIconIds = new int[]{R.mipmap.people_move, R.mipmap.people_stop, R.mipmap.people_offline, R.mipmap.people_unused};
    private int[] mOtherIconIds = new int[]{R.mipmap.other_move, R.mipmap.other_stop, R.mipmap.other_offline, R.mipmap.other_unused};
    /**
     * The list is kept by reference from the constructor and getItemCount reads its size on each
     * call, so a caller that changes it must notify the adapter.
     */
    private List<MileageStatisticsModel.MilDateBean> mDataList;
    private OnItemClickListener mOnItemClickListener;

    public MileageStatisticsAdapter(Context mContext, List<MileageStatisticsModel.MilDateBean> dataList) {
        this.mContext = mContext;
        this.mDataList = dataList;
    }

    @NonNull
    @Override
    public MileageStatisticsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        view = LayoutInflater.from(mContext).inflate(R.layout.map_item_mileage_statistics, viewGroup, false);
        holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MileageStatisticsAdapter.ViewHolder viewHolder, final int position) {
        final MileageStatisticsModel.MilDateBean item = mDataList.get(position);
        //根据设备类型获取设备图标资源数组
        int[] iconRes;
        // Matching is case-sensitive and any unlisted Icon string falls through to the generic
        // icons; e.g. "car" gets mCarIconIds while "Car" gets mOtherIconIds.
        switch (item.Icon) {
            case "car":
            case "policecar":
            case "policeCarCD":
            case "machineshoptruck":
                iconRes = mCarIconIds;
                break;
            case "truck":
                iconRes = mTruckIconIds;
                break;
            case "bus":
                iconRes = mBusIconIds;
                break;
            case "motorcycle":
            case "electricbicycle":
            case "policemotorcycle":
                iconRes = mElectrombileIconIds;
                break;
            case "people":
            case "baby":
            case "oldman":
            case "youngpeople":
            case "card":
            case "police":
            case "thief":
            case "student":
                iconRes = mManIconIds;
                break;
            default:
                iconRes = mOtherIconIds;
                break;
        }
        //根据索引获取对应的设备在线状态图标
        int resId;
        // RS 2 and 4 share the stop slot and 3 picks offline; any value outside 1 to 4, such as 0
        // or 5, shows the unused icon.
        switch (item.RS) {
            case 1: //行驶
                resId = iconRes[0];
                break;
            case 2:
            case 4:
                resId = iconRes[1];
                break;
            case 3:
                resId = iconRes[2];
                break;
            default: //未启用
                resId = iconRes[3];
                break;
        }
        viewHolder.iv_car_icon.setImageResource(resId);
        viewHolder.tv_tername.setText(item.TN);
        // The fixed English locale keeps the decimal separator a point whatever the device locale;
        // e.g. a TM of 12.3 shows "12.30 km".
        viewHolder.tv_total_mileages.setText(String.format(Locale.ENGLISH, "%.2f km", Double.valueOf(item.TM)));

        viewHolder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up when the tap happens, so taps made before
                // setItemClickListener do nothing.
                if (mOnItemClickListener != null) {
                    // Passes the position captured when this row was bound, not a fresh lookup at
                    // tap time.
                    mOnItemClickListener.setOnItemClickListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Looks up the four row views once per inflated layout so that each rebind only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View item_content;
        private final ImageView iv_car_icon;
        private final TextView tv_tername;
        private final TextView tv_total_mileages;

        public ViewHolder(View itemView) {
            super(itemView);
            this.item_content = itemView.findViewById(R.id.item_content);
            this.iv_car_icon = (ImageView) itemView.findViewById(R.id.iv_car_icon);
            this.tv_tername = (TextView) itemView.findViewById(R.id.tv_tername);
            this.tv_total_mileages = (TextView) itemView.findViewById(R.id.tv_total_mileages);
        }
    }

    /**
     * Callback for a tapped row; receives the adapter position of that row.
     */
    public interface OnItemClickListener {

        void setOnItemClickListener(int position);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
