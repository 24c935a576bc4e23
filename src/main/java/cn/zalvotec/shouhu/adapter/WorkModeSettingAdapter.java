/*
 * Shows a list of DeviceMode work modes, each row with a name, an optional description, a
 * selection mark and optional start and end times. setData replaces the whole list and redraws it.
 * Clicks on the row, on the mark and on the start or end time labels are forwarded by position to
 * the OnAdapterItemCheckAndTimeListener set through setOnAdapterItemClickListening. The adapter
 * itself changes no DeviceMode, so the owner updates the modes and calls setData again to show a
 * new choice or time.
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

import cn.zalvotec.shouhu.R;
import cn.zalvotec.shouhu.data.local.DeviceMode;

import java.util.ArrayList;
import java.util.List;

public class WorkModeSettingAdapter extends RecyclerView.Adapter<WorkModeSettingAdapter.ViewHolder> {
    Context mContext;
    /**
     * Filled only by setData and empty at first, so no rows show until setData is called.
     */
    List<DeviceMode> mData = new ArrayList<>();

    public WorkModeSettingAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_work_mode, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int index) {
        DeviceMode dataBean = mData.get(index);
        holder.tvSleepMode.setText(dataBean.orderMode);
        if (TextUtils.isEmpty(dataBean.desc)){
            holder.tvSleepModeDesc.setVisibility(View.GONE);
        } else {
            holder.tvSleepModeDesc.setVisibility(View.VISIBLE);
            holder.tvSleepModeDesc.setText(dataBean.desc);
        }
        // The chosen mode is shown through the mark's selected state, not through its visibility.
        holder.ivSleepSelected.setSelected(dataBean.isChecked);
        // Only startTime decides whether the time block shows; with a set startTime and an empty
        // endTime both labels still show and the end text is empty.
        if (TextUtils.isEmpty(dataBean.startTime)) {
            holder.vSleepStartTime.setVisibility(View.GONE);
            holder.vSleepEndTime.setVisibility(View.GONE);

            holder.tvSleepStartTime.setVisibility(View.GONE);
            holder.tvSleepStartTimeDesc.setVisibility(View.GONE);

            holder.tvSleepEndTime.setVisibility(View.GONE);
            holder.tvSleepEndTimeDesc.setVisibility(View.GONE);
        } else {
            holder.vSleepStartTime.setVisibility(View.VISIBLE);
            holder.vSleepEndTime.setVisibility(View.VISIBLE);

            holder.tvSleepStartTime.setVisibility(View.VISIBLE);
            holder.tvSleepStartTimeDesc.setVisibility(View.VISIBLE);

            holder.tvSleepEndTime.setVisibility(View.VISIBLE);
            holder.tvSleepEndTimeDesc.setVisibility(View.VISIBLE);
            // For order code VK1181 a time of exactly ":" is shown as empty text, so a startTime
            // of ":" gives "" while "22:30" is shown as is. Other codes show both strings
            // unchanged.
            if (TextUtils.equals(dataBean.orderCode, "VK1181")){
                if (TextUtils.equals(dataBean.startTime,":")){
                    holder.tvSleepStartTime.setText("");
                } else {
                    holder.tvSleepStartTime.setText(dataBean.startTime);
                }
                if (TextUtils.equals(dataBean.endTime,":")){
                    holder.tvSleepEndTime.setText("");
                } else {
                    holder.tvSleepEndTime.setText(dataBean.endTime);
                }
            }else {
                holder.tvSleepStartTime.setText(dataBean.startTime);
                holder.tvSleepEndTime.setText(dataBean.endTime);
            }
        }
        // Listeners are attached on every bind and check mListener only at click time, so a
        // listener set after binding still gets clicks; index is the position at bind time.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.onAdapterItemClick(v,index);
                }
            }
        });
        // The mark reports through the same method as the row, so the receiver tells them apart by
        // the view passed in.
        holder.ivSleepSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.onAdapterItemClick(v,index);
                }
            }
        });
        // Start and end time taps are taken on the description labels, not on the time texts.
        holder.tvSleepStartTimeDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.onAdapterItemStarttimeClick(v,index);
                }
            }
        });
        holder.tvSleepEndTimeDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.onAdapterItemEndtimeClick(v,index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * clear then addAll replaces rather than appends, and the entries go into the adapter's own
     * list, so later changes to data need another setData. A null data throws from addAll after
     * the list has already been cleared.
     */
    public void setData(List<DeviceMode> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView tvSleepMode;
        ImageView ivSleepSelected;
        TextView tvSleepModeDesc;
        View vSleepMode;
        TextView tvSleepStartTimeDesc;
        TextView tvSleepStartTime;
        View vSleepStartTime;
        TextView tvSleepEndTimeDesc;
        TextView tvSleepEndTime;
        View vSleepEndTime;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            tvSleepMode = itemView.findViewById(R.id.tv_sleep_mode);
            ivSleepSelected = itemView.findViewById(R.id.iv_sleep_selected);
            tvSleepModeDesc = itemView.findViewById(R.id.tv_sleep_mode_desc);
            vSleepMode = itemView.findViewById(R.id.v_sleep_mode);
            tvSleepStartTimeDesc = itemView.findViewById(R.id.tv_sleep_start_time_desc);
            tvSleepStartTime = itemView.findViewById(R.id.tv_sleep_start_time);
            vSleepStartTime = itemView.findViewById(R.id.v_sleep_start_time);
            tvSleepEndTimeDesc = itemView.findViewById(R.id.tv_sleep_end_time_desc);
            tvSleepEndTime = itemView.findViewById(R.id.tv_sleep_end_time);
            vSleepEndTime = itemView.findViewById(R.id.v_sleep_end_time);
        }
    }

    OnAdapterItemCheckAndTimeListener mListener;
    public void setOnAdapterItemClickListening(OnAdapterItemCheckAndTimeListener listening){
        this.mListener = listening;
    }
    public interface OnAdapterItemCheckAndTimeListener {
        void onAdapterItemClick(View view,int position);
        void onAdapterItemStarttimeClick(View view,int position);
        void onAdapterItemEndtimeClick(View view,int position);
    }
}
