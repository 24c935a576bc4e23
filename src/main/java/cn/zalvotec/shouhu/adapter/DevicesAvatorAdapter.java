/*
 * RecyclerView adapter for the device avatar picker. Each item shows the device's TN as its name
 * and loads HPU into a circular image, falling back to a default avatar when HPU is empty. Taps go
 * to an optional listener with the item's position.
 */
package cn.zalvotec.shouhu.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.ImageLoader;
import cn.zalvotec.shouhu.R;

import java.util.ArrayList;

/**
 * 守护首页中间的设备头像选择器：头像（没有时用默认头像）和名称
 */
public class DevicesAvatorAdapter extends RecyclerView.Adapter<DevicesAvatorAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Starts empty so getItemCount works before setData is called.
     */
    private ArrayList<Device> mData = new ArrayList<>();
    private OnItemViewClickLitener mListener;

    public DevicesAvatorAdapter(Context context) {
        mContext = context;
    }

    /** 列表按引用保存，调用方改变后要 notifyDataSetChanged */
    public void setData(ArrayList<Device> data) {
        mData = data;
    }

    public void setOnItemClickLitener(OnItemViewClickLitener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_devices_avator, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        Device device = mData.get(position);
        holder.name.setText(device.TN);
        // Both branches set an image, so a recycled holder never keeps another device's avatar; a
        // null or empty HPU uses the bundled default.
        if (TextUtils.isEmpty(device.HPU)) {
            holder.avator.setImageResource(R.mipmap.icon_touxiang001);
        } else {
            ImageLoader.get().loadIntoCircle(mContext, device.HPU, holder.avator);
        }
        // The position is captured when the row is bound, so it is the position from the last
        // bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (mListener != null) {
                    mListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnItemViewClickLitener {
        void onItemClick(View view, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avator;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            avator = itemView.findViewById(R.id.iv_avator);
            name = itemView.findViewById(R.id.tv_avator_name);
        }
    }
}
