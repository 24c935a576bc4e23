/*
 * Lists the alarm types that can be monitored as check boxes, one per AlarmDataBean, ticked when
 * IsCheck is 1. The list is held by reference, so the caller changes it and notifies the adapter
 * itself. A user toggle reaches OnItemAlarmSettingClickListener with the row's current position
 * and new state; the bean is only read here.
 */
package com.zalvotec.indiamarket.ytmb.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmDataModel;
import com.zalvotec.indiamarket.ytmb.interfaces.OnItemAlarmSettingClickListener;

import java.util.List;

/**
 * 告警配置：每种告警类型一个勾选框，勾选变化交给监听
 */
public class AlarmMonitoringInfoAdapter extends RecyclerView.Adapter<AlarmMonitoringInfoAdapter.ViewHolder> {
    private Context mContext;
    private List<AlarmDataModel.AlarmDataBean> mDataList;
    private OnItemAlarmSettingClickListener mListener;

    public AlarmMonitoringInfoAdapter(Context context, List<AlarmDataModel.AlarmDataBean> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_alarm_monitoring_info, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        AlarmDataModel.AlarmDataBean bean = mDataList.get(position);
        // 先去掉监听，避免复用的勾选框设置状态时回调
        holder.mCheckBox.setOnCheckedChangeListener(null);
        holder.mCheckBox.setText(bean.AMName);
        holder.mCheckBox.setChecked(bean.IsCheck == 1);
        // A fresh listener per bind captures this holder, so a toggle always reports the row it
        // happened on.
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mListener != null) {
                    // The position is read at toggle time, so it stays right after items move. It
                    // is RecyclerView.NO_POSITION (-1) for a row already removed.
                    mListener.setOnItemClickListener(holder.getAdapterPosition(), isChecked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * May be set after binding, because row listeners read mListener only when fired; null
     * silences toggles.
     */
    public void setOnItemClickListener(OnItemAlarmSettingClickListener listener) {
        mListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox mCheckBox;

        ViewHolder(View view) {
            super(view);
            mCheckBox = view.findViewById(R.id.cb_alarm_type);
        }
    }
}
