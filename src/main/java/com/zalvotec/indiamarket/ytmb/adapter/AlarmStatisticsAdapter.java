/*
 * Lists alarm statistics, one row per AlarmDateBean with its name and count. Taps and long presses
 * are forwarded with the row position to the one OnItemClickListener set by setItemClickListener.
 * The caller owns the list and notifies the adapter after changing it.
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
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmStatisticsModel;
import com.zalvotec.indiamarket.ytmb.interfaces.OnItemClickListener;

import java.util.List;

/**
 * 告警统计列表：每行一种告警的名称和数量
 */
public class AlarmStatisticsAdapter extends RecyclerView.Adapter<AlarmStatisticsAdapter.ViewHolder> {
    private Context mContext;
    private List<AlarmStatisticsModel.AlarmDateBean> mDataList;
    private OnItemClickListener mListener;

    public AlarmStatisticsAdapter(Context context, List<AlarmStatisticsModel.AlarmDateBean> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_alarm_statistics, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        AlarmStatisticsModel.AlarmDateBean bean = mDataList.get(position);
        holder.mTvName.setText(bean.AMName);
        holder.mTvCount.setText(String.valueOf(bean.Count));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at tap time, so a moved row reports its current index.
                    // It is NO_POSITION (-1) once the row is gone.
                    mListener.setOnItemClickListener(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.setOnItemLongClickListener(holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so no ordinary click follows it, even
                // when no listener is set.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvName;
        private final TextView mTvCount;

        ViewHolder(View view) {
            super(view);
            mTvName = view.findViewById(R.id.tv_alarm_name);
            mTvCount = view.findViewById(R.id.tv_alarm_count);
        }
    }
}
