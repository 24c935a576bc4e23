/*
 * Shows one grid cell per SignAlarmModel: its Count as text in the model's Color, and its
 * ShowName. The caller owns the list and must set Color before binding. A tap on a cell passes the
 * bound model itself, not its position, to this adapter's own OnItemClickListener.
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
import com.zalvotec.indiamarket.ytmb.data.remote.model.SignAlarmModel;

import java.util.List;

/**
 * 签到状态表格：每格显示一种状态的数量（状态的颜色）和名称，点击交给监听
 */
public class AlarmSignStatisticsAdapter extends RecyclerView.Adapter<AlarmSignStatisticsAdapter.ViewHolder> {
    private Context mContext;
    private List<SignAlarmModel> mDataList;
    private OnItemClickListener mListener;

    public AlarmSignStatisticsAdapter(Context context, List<SignAlarmModel> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_alarm_sign_statistics, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final SignAlarmModel model = mDataList.get(position);
        holder.mTvCount.setText(String.valueOf(model.Count));
        // Color is used as a colour value, not a resource id, so it must hold the full ARGB value.
        holder.mTvCount.setTextColor(model.Color);
        holder.mTvName.setText(model.ShowName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Reports the model captured at bind time; rebinding the view to another
                    // position replaces this listener.
                    mListener.onClick(model);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvCount;
        private final TextView mTvName;

        ViewHolder(View view) {
            super(view);
            mTvCount = view.findViewById(R.id.tv_sign_count);
            mTvName = view.findViewById(R.id.tv_sign_name);
        }
    }

    /**
     * Receives the tapped model. With no listener set, taps are ignored.
     */
    public interface OnItemClickListener {
        void onClick(SignAlarmModel bean);
    }
}
