/*
 * RecyclerView adapter that draws hourly mileage bars. The list is expected to hold three padding
 * items at each end. Each item in between gets the hour label position minus 3 and a bar whose
 * height is BAR_HEIGHT dp scaled by M / topMileage; padding items get no bar and no label.
 * highLight paints one position in the primary color, and taps report the adapter position to the
 * listener.
 */
package cn.zalvotec.statistics.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.data.remote.model.MileageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 每小时里程的柱状图：前后各 3 条空数据，中间 24 条的柱高为 M / topMileage，高亮的柱用主色
 */
public class MileageHistogramStatisticsAdapter extends RecyclerView.Adapter<MileageHistogramStatisticsAdapter.ViewHolder> {
    /** 柱的最大高度（dp），与布局中柱区域的高度一致 */
    private static final int BAR_HEIGHT = 150;
    private Context mContext;
    private List<MileageModel> mList = new ArrayList<>();
    /**
     * Bar heights are divided by this, so callers pass a positive value.
     */
    private int mTopMileage = 10;
    /**
     * -1 matches no position, so nothing is highlighted at first.
     */
    private int mHighLight = -1;
    private OnItemClickListener mOnItemClickListener;

    public MileageHistogramStatisticsAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<MileageModel> list, int topMileage) {
        // Kept as passed, not copied.
        mList = list;
        mTopMileage = topMileage;
        notifyDataSetChanged();
    }

    public void highLight(int position) {
        mHighLight = position;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.statistics_item_histogram, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // With 30 items, positions 3 to 26 are hours 0 to 23, and 0 to 2 and 27 to 29 are padding.
        boolean hour = position >= 3 && position < getItemCount() - 3;
        ViewGroup.LayoutParams params = holder.vBar.getLayoutParams();
        // e.g. M 5 with topMileage 10 gives half of 150 dp, converted to pixels; padding items get
        // height 0.
        params.height = hour ? (int) (ScreenUtil.dip2px(mContext, BAR_HEIGHT) * mList.get(position).M / mTopMileage) : 0;
        holder.vBar.setLayoutParams(params);
        // The color is set on every bind, so a recycled bar loses an old highlight.
        holder.vBar.setBackgroundColor(ContextCompat.getColor(mContext, position == mHighLight ? R.color.colorPrimary : R.color.statistics_bar));
        holder.tvHour.setText(hour ? String.valueOf(position - 3) : "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // getAdapterPosition reads the position at tap time, so it stays correct after
                    // data changes; it can be NO_POSITION while the item is being removed.
                    mOnItemClickListener.setOnItemClickListener(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final View vBar;
        private final TextView tvHour;

        ViewHolder(View itemView) {
            super(itemView);
            vBar = itemView.findViewById(R.id.v_bar);
            tvHour = (TextView) itemView.findViewById(R.id.tv_hour);
        }
    }

    public interface OnItemClickListener {
        void setOnItemClickListener(int position);
    }
}
