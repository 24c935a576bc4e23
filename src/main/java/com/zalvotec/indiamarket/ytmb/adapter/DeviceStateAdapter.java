/*
 * Shows each VehicleStatisModel as a row with its ShowName drawn in its own Color, followed by its
 * Count, and passes taps on a row to an optional OnItemClickListener. The listener is read when a
 * row is bound, not when it is tapped. Rows bound before setOnItemClickListener get no click
 * handler until they are bound again.
 */
package com.zalvotec.indiamarket.ytmb.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.remote.model.VehicleStatisModel;

import java.util.List;

public class DeviceStateAdapter extends RecyclerView.Adapter<DeviceStateAdapter.ViewHolder> {
    private Context mContext;
    private List<VehicleStatisModel> mStateList;
    private DeviceStateAdapter.OnItemClickListener listener;

    public DeviceStateAdapter(Context context, @NonNull List<VehicleStatisModel> itemList) {
        mContext = context;
        mStateList = itemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_device_state_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final VehicleStatisModel model = mStateList.get(position);
        holder.tv_device_state_title.setText(model.ShowName);
        // Color is used directly as a color int for the title text.
        holder.tv_device_state_title.setTextColor(model.Color);
        holder.tv_device_state_sum.setText(model.Count);
        // With no listener, no handler is attached, but a recycled row keeps any handler set in an
        // earlier bind. Each handler captures the model bound at that time.
        if (null != listener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.click(model);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mStateList.size();
    }

    /**
     * Call this before the list is first laid out, so every row is bound with the listener.
     */
    public void setOnItemClickListener(DeviceStateAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_device_state_title, tv_device_state_sum;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_device_state_title = (TextView) itemView.findViewById(R.id.tv_device_state_title);
            tv_device_state_sum = (TextView) itemView.findViewById(R.id.tv_device_state_sum);
        }
    }

    /**
     * Receives the model of the tapped row rather than its position.
     */
    public interface OnItemClickListener {
        void click(VehicleStatisModel item);
    }
}
