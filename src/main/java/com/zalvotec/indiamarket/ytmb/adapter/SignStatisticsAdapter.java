/*
 * Shows one row per DistrictsModel, with the district name and five counts: SBTCount, SBPCount,
 * LBOCount, SHRCount and CoughCount. Taps on a row's content layout report that row's position to
 * an OnItemClickListener. Unlike the other adapters here, the handler is always attached and
 * checks for a listener only when tapped, so the listener can be set at any time.
 */
package com.zalvotec.indiamarket.ytmb.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.remote.model.DistrictsModel;
import com.zalvotec.indiamarket.ytmb.interfaces.OnItemClickListener;

import java.util.List;

/**
 * 数据统计 适配器
 */
public class SignStatisticsAdapter extends RecyclerView.Adapter<SignStatisticsAdapter.ViewHolder> {
    private Context mContext;
    private List<DistrictsModel> mDataList;
    /**
     * These hold only the most recently created item view and holder, and each onCreateViewHolder
     * call overwrites them.
     */
    private View view;
    private ViewHolder holder;
    private OnItemClickListener mOnItemClickListener;

    public SignStatisticsAdapter(Context context, List<DistrictsModel> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        view = LayoutInflater.from(mContext).inflate(R.layout.item_sign_statistics, viewGroup, false);
        holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        DistrictsModel item = mDataList.get(i);
        viewHolder.mAlarmType.setText(item.DistrictName);
        // The counts go through String.valueOf because TextView.setText(int) would treat a number
        // as a string resource id.
        viewHolder.mAlarmNum1.setText(String.valueOf(item.SBTCount));
        viewHolder.mAlarmNum2.setText(String.valueOf(item.SBPCount));
        viewHolder.mAlarmNum3.setText(String.valueOf(item.LBOCount));
        viewHolder.mAlarmNum4.setText(String.valueOf(item.SHRCount));
        viewHolder.mAlarmNum5.setText(String.valueOf(item.CoughCount));

        // The reported index is the position captured at bind time. It is not looked up again when
        // the row is tapped, so it is correct only while the list stays unchanged since the last
        // bind.
        viewHolder.mItemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.setOnItemClickListener(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * The five count views follow the order of the fields bound in onBindViewHolder, from SBTCount
     * to CoughCount.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout mItemContent;
        private final TextView mAlarmType;
        private final TextView mAlarmNum1;
        private final TextView mAlarmNum2;
        private final TextView mAlarmNum3;
        private final TextView mAlarmNum4;
        private final TextView mAlarmNum5;

        public ViewHolder(@NonNull View view) {
            super(view);
            mAlarmType = view.findViewById(R.id.mAlarmType);
            mAlarmNum1 = view.findViewById(R.id.mAlarmNum1);
            mAlarmNum2 = view.findViewById(R.id.mAlarmNum2);
            mAlarmNum3 = view.findViewById(R.id.mAlarmNum3);
            mAlarmNum4 = view.findViewById(R.id.mAlarmNum4);
            mAlarmNum5 = view.findViewById(R.id.mAlarmNum5);
            mItemContent = view.findViewById(R.id.mItemContent);
        }
    }

    /**
     * 为每个Item设置点击事件
     */
    public void setItemClickListener(OnItemClickListener listener) {
        // Can be called before or after binding, because the handler reads mOnItemClickListener at
        // tap time. Passing null turns off click reports.
        mOnItemClickListener = listener;
    }
}
