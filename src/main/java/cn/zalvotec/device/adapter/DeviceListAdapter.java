/*
 * Turns each Device into a row of three text views and reports row taps through
 * OnItemClickListener. onCreateViewHolder inflates the row layout and ViewHolder looks up its
 * views once. onBindViewHolder fills the views and attaches a new click handler on every bind, so
 * a recycled row never reports a device it showed earlier.
 */
package cn.zalvotec.device.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.Menu;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.device.R;

import java.util.List;
import java.util.Map;

/**
 * 设备列表的行：名称、IMEI、运行状态（运动绿色，静止蓝色，其他灰色）；点击把设备交给监听者。
 * 列表由页面持有并更新；菜单表和用户不在行中显示。
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void OnItemClick(Device device);
    }

    private Context mContext;
    private List<Device> mDeviceList;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Only the context and the list reference are stored. The list is read live on every bind and
     * count, so whoever changes it must call a notify method before the next layout.
     */
    public DeviceListAdapter(Context context, List<Device> deviceList, Map<String, Menu> menuMap, User user) {
        mContext = context;
        mDeviceList = deviceList;
    }

    /**
     * The listener can be set at any time, because the click handler checks for null only when a
     * tap happens. Taps made before a listener is set are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false, so RecyclerView adds the row itself while parent still supplies
        // the layout params.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_device_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The item is captured as a final local, so the click handler reports this bound device
        // even if positions shift later.
        final Device device = mDeviceList.get(position);
        holder.tvName.setText(device.TN);
        holder.tvImei.setText("IMEI: " + device.II);
        holder.tvState.setText(device.RSD);
        // The ternaries are nested: RS 1 and RS 2 each get their own colour, and every other
        // value, including 0, falls through to grey.
        holder.tvState.setTextColor(Color.parseColor(device.RS == 1 ? "#01B60A" : device.RS == 2 ? "#3385FF" : "#999999"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.OnItemClick(device);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDeviceList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvImei, tvState;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_device_name);
            tvImei = itemView.findViewById(R.id.tv_device_imei);
            tvState = itemView.findViewById(R.id.tv_device_state);
        }
    }
}
