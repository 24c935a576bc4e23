/*
 * Shows each Device as a card with its name, a status icon, an unread-message badge, an optional
 * mode label and up to three extra key/value pairs. The icon is picked from a table of type groups
 * by status, and a remote avatar replaces it when HPU is set. The first and last cards get side
 * margins so that either can sit centered on screen. Tapping the icon clears the device's unread
 * count and calls the "component_msg" component to open that device's messages. onViewRecycled
 * clears the icon's image so a reused card does not keep the previous device's avatar.
 */
package com.zalvotec.indiamarket.ytmb.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.ExtraDataBean;
import cn.zalvotec.base.utils.ImageLoader;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.ScreenUtil;

import com.billy.cc.core.component.CC;
import com.zalvotec.indiamarket.ytmb.R;

import java.util.List;

/**
 * Binds cards from mDeviceList by position. The list is used as passed in, so the caller's later
 * changes show up only after the adapter is notified.
 */
public class DeviceChangeAdapter extends RecyclerView.Adapter<DeviceChangeAdapter.ViewHolder> {


    private Context mContext;
    private List<Device> mDeviceList;

    /**
     * mItemWidth is 314dp in pixels. mMargin is the side gap that centers one card on the screen.
     */
    public int mItemWidth;
    public int mMargin;

    //Electric vehicle
    private int[] mElectrombileIconIds = {R.mipmap.ev_move_circle, R.mipmap.ev_stop_circle,
            R.mipmap.ev_offline_circle, R.mipmap.ev_unused_circle};
    //car
    private int[] mCarIconIds = {R.mipmap.car_move_circle, R.mipmap.car_stop_circle,
            R.mipmap.car_offline_circle, R.mipmap.car_unused_circle};
    //truck
    private int[] mTruckIconIds = {R.mipmap.truck_move_circle, R.mipmap.truck_stop_circle,
            R.mipmap.truck_offline_circle, R.mipmap.truck_unused_circle};
    //bus
    private int[] mBusIconIds = {R.mipmap.bus_move_circle, R.mipmap.bus_stop_circle,
            R.mipmap.bus_offline_circle, R.mipmap.bus_unused_circle};
    //man
    private int[] mManIconIds = {R.mipmap.icon_people_move_circle, R.mipmap.icon_people_stop_circle,
            R.mipmap.icon_people_offline_circle, R.mipmap.icon_people_unused_circle};
    //other
    private int[] mOtherIconIds = {R.mipmap.icon_other_move_circle, R.mipmap.icon_other_stop_circle,
            R.mipmap.icon_other_offline_circle, R.mipmap.icon_other_unused_circle};

    public DeviceChangeAdapter(Context context, List<Device> deviceList) {
        mContext = context;
        mDeviceList = deviceList;
        // item width 314
        mItemWidth = ScreenUtil.dip2px(mContext, 314.0F);
        // Half the screen width minus half the card width. For example, a 1080px screen at density
        // 3 gives a 942px card and a margin of 540 - 471 = 69px. The margin is negative when the
        // screen is narrower than the card.
        mMargin = ScreenUtil.getScreenWidth(mContext) / 2 - mItemWidth / 2;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_device_change, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Middle cards are reset to zero margins because recycled views may still carry an end
        // card's margins. In a one-item list, position 0 is both first and last, so it gets
        // mMargin on both sides.
        if (i != 0 && i != mDeviceList.size() - 1) {
            setViewMargin(viewHolder.itemView, 0, 0, 0, 0);
        } else {
            int startMargin, endMargin;
            startMargin = (i == 0 ? mMargin : 0);
            endMargin = (i == (mDeviceList.size() - 1) ? mMargin : 0);
            // In a right-to-left layout the start edge is on the right, so the start and end
            // margins swap sides.
            setViewMargin(viewHolder.itemView, MultilingualUtil.rtlLayout() ? endMargin : startMargin, 0, MultilingualUtil.rtlLayout() ? startMargin : endMargin, 0);
        }

        final Device device = mDeviceList.get(i);
        viewHolder.mTvAccountName.setText(device.TN);

        int statusIconIds[] = mOtherIconIds;

        // Icon must be non-null, because a switch on a null String throws NullPointerException.
        // Unknown names fall to the "other" icon group.
        switch (device.Icon) {
            case "car":
            case "policecar":
            case "machineshoptruck":
            case "policeCarCD":
                statusIconIds = mCarIconIds;
                break;
            case "truck":
                statusIconIds = mTruckIconIds;
                break;
            case "bus":
                statusIconIds = mBusIconIds;
                break;
            case "motorcycle":
            case "electricbicycle":
            case "policemotorcycle":
                statusIconIds = mElectrombileIconIds;
                break;
            case "people":
            case "baby":
            case "oldman":
            case "youngpeople":
            case "card":
            case "police":
            case "thief":
            case "student":
                statusIconIds = mManIconIds;
                break;
            default:
                statusIconIds = mOtherIconIds;
                break;
        }
        // Each icon array is ordered move, stop, offline, unused. RS 1 picks index 0, RS 2 or 4
        // picks 1, RS 3 picks 2, and any other value picks 3. For example, a "truck" with RS 4
        // shows truck_stop_circle.
        int imageId = statusIconIds[3];
        switch (device.RS) {
            case 1:
                imageId = statusIconIds[0];
                break;
            case 2:
            case 4:
                imageId = statusIconIds[1];
                break;
            case 3:
                imageId = statusIconIds[2];
                break;
            default:
                imageId = statusIconIds[3];
                break;
        }
        viewHolder.mIvHeadIcon.setImageResource(imageId);
        // The status icon is set first so it shows until the avatar loads. An HPU that is null or
        // the literal text "null" counts as absent.
        if(device.HPU != null && !"null".equals(device.HPU)){
            ImageLoader.get().loadIntoCircle(mContext,device.HPU,viewHolder.mIvHeadIcon);
        }

        // The badge is hidden for zero or negative counts. Counts above 99 show as "99+", so 150
        // shows "99+" and 42 shows "42".
        viewHolder.mVAlarmBg.setVisibility(device.newMsgCount > 0 ? View.VISIBLE : View.GONE);
        viewHolder.mTvAlarmCount.setVisibility(device.newMsgCount > 0 ? View.VISIBLE : View.GONE);
        if (device.newMsgCount > 0) {
            String msgCount = String.valueOf(device.newMsgCount);
            if (device.newMsgCount > 99) {
                msgCount = "99+";
            }
            viewHolder.mTvAlarmCount.setText(msgCount);
        }
        // A new listener is built on every bind, so it holds the device and holder of this bind.
        viewHolder.mIvHeadIcon.setOnClickListener(new DeviceChangeAdapter.ClickListener(device, viewHolder));


        // As with HPU, the text "null" in MD is treated as no mode, and the label is hidden.
        if (null != device.MD && !android.text.TextUtils.equals(device.MD, "null")) {
            viewHolder.mTvMode.setVisibility(View.VISIBLE);
            viewHolder.mTvMode.setText(device.MD);
        } else {
            viewHolder.mTvMode.setVisibility(View.GONE);
        }

        // Only the first three extra entries have slots. Later entries are read but not shown;
        // slots without an entry are cleared, so a card keeps no earlier values.
        if (null != device.ExtraData && device.ExtraData.size() != 0) {
            viewHolder.mLlDeviceExtra.setVisibility(View.VISIBLE);
            for (int j = 0; j < Math.max(3, device.ExtraData.size()); j++) {
                ExtraDataBean data = j < device.ExtraData.size() ? device.ExtraData.get(j) : new ExtraDataBean();
                switch (j) {
                    case 0:
                        viewHolder.mTvTopOne.setText(data.Value);
                        viewHolder.mTvBottomOne.setText(data.Key);
                        break;
                    case 1:
                        viewHolder.mTvTopTwo.setText(data.Value);
                        viewHolder.mTvBottomTwo.setText(data.Key);
                        break;
                    case 2:
                        viewHolder.mTvTopThree.setText(data.Value);
                        viewHolder.mTvBottomThree.setText(data.Key);
                        break;
                }
            }
        } else {
            viewHolder.mLlDeviceExtra.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up each card's views once, when the card is inflated, so binding does not search the
     * view tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvAccountName;
        private final ImageView mIvHeadIcon;
        private final View mVAlarmBg;
        private final TextView mTvAlarmCount;
        private final TextView mTvMode;
        private final LinearLayout mLlDeviceExtra;
        private final TextView mTvTopOne;
        private final TextView mTvTopTwo;
        private final TextView mTvTopThree;
        private final TextView mTvBottomOne;
        private final TextView mTvBottomTwo;
        private final TextView mTvBottomThree;

        public ViewHolder(View view) {
            super(view);
            mTvAccountName = view.findViewById(R.id.tv_account_name);
            mIvHeadIcon = (ImageView) view.findViewById(R.id.iv_head_icon);
            mVAlarmBg = view.findViewById(R.id.v_alarm_bg);
            mTvAlarmCount = view.findViewById(R.id.tv_alarm_count);
            mTvMode = (TextView) view.findViewById(R.id.tv_mode);
            mLlDeviceExtra = (LinearLayout) view.findViewById(R.id.ll_device_extra);
            mTvTopOne = (TextView) view.findViewById(R.id.tv_top_one);
            mTvTopTwo = (TextView) view.findViewById(R.id.tv_top_two);
            mTvTopThree = (TextView) view.findViewById(R.id.tv_top_three);
            mTvBottomOne = (TextView) view.findViewById(R.id.tv_bottom_one);
            mTvBottomTwo = (TextView) view.findViewById(R.id.tv_bottom_two);
            mTvBottomThree = (TextView) view.findViewById(R.id.tv_bottom_three);
        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        ImageLoader.get().clear(mContext,holder.mIvHeadIcon);
        super.onViewRecycled(holder);
    }

    /**
     * The item's layout params must be MarginLayoutParams, or the cast throws ClassCastException.
     * Margins are written back only when they change, which avoids a layout pass on binds that
     * leave them the same.
     */
    private void setViewMargin(View view, int l, int t, int r, int b) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (marginLayoutParams.leftMargin != l || marginLayoutParams.topMargin != t || marginLayoutParams.rightMargin != r || marginLayoutParams.bottomMargin != b) {
            marginLayoutParams.setMargins(l, t, r, b);
            view.setLayoutParams(marginLayoutParams);
        }
    }

    @Override
    public int getItemCount() {
        return mDeviceList.size();
    }


    /**
     * Sets newMsgCount to zero on the shared Device object, so later rebinds of that device also
     * hide the badge. It then hides the badge on the holder at once, before calling the message
     * component with the device.
     */
    class ClickListener implements View.OnClickListener {

        private Device mDevice;
        private ViewHolder mViewHolder;

        public ClickListener(Device device, ViewHolder viewHolder) {
            this.mDevice = device;
            this.mViewHolder = viewHolder;
        }

        public void onClick(View v) {
            mDevice.newMsgCount = 0;
            mViewHolder.mVAlarmBg.setVisibility(View.GONE);
            mViewHolder.mTvAlarmCount.setVisibility(View.GONE);
            CC.obtainBuilder("component_msg").setActionName("msg_open_device_msg")
                    .addParam("msg_key_selected_device", mDevice)
                    .build().call();
        }
    }
}
