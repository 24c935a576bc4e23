/*
 * Binds each DateModel to a month calendar cell, where the item view itself is the TextView. Cells
 * with no date are blank, cells with dateType 1 are grey, and only cells with a date and another
 * dateType get a click listener, which reports the current adapter position. The cell with isToday
 * set gets white text on the selected background, whatever its other state.
 */
package cn.zalvotec.statistics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.data.remote.model.DateModel;

import java.util.List;

/**
 * 月历：每格一天，空白格（没有 date）和不可选的日期（dateType 1）不响应点击，选中的日期（isToday）高亮
 */
public class PlaybackRouteCalendarAdapter extends RecyclerView.Adapter<PlaybackRouteCalendarAdapter.ViewHolder> {
    private Context mContext;
    private List<DateModel> mList;
    private OnAdapterItemClickLisener mOnItemClickLitener;

    public PlaybackRouteCalendarAdapter(Context context, List<DateModel> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickLitener(OnAdapterItemClickLisener listener) {
        mOnItemClickLitener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.statistics_item_calendar, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        DateModel item = mList.get(position);
        // The item layout's root must be a TextView, since the holder keeps no child views.
        TextView tvDay = (TextView) holder.itemView;
        // Only the date decides blankness here, so a cell with dateType 0 that has a date still
        // counts as enabled.
        boolean enable = item.date != null && item.dateType != 1;
        tvDay.setText(item.date == null ? "" : String.valueOf(item.Day));
        // isToday wins over the other colors; enabled days are dark grey and the rest light grey.
        tvDay.setTextColor(item.isToday ? Color.WHITE : enable ? 0xFF333333 : 0xFFBBBBBB);
        // A background resource of 0 clears the background, so a recycled cell loses an old
        // selection.
        tvDay.setBackgroundResource(item.isToday ? R.drawable.statistics_calendar_selected : 0);
        // A null listener also drops one left on the view from an earlier bind.
        tvDay.setOnClickListener(!enable ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onAdapterItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnAdapterItemClickLisener {
        void onAdapterItemClick(View view, int position);
    }
}
