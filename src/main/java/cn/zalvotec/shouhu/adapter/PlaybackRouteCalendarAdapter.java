/*
 * Binds each DateModel to a day cell of the playback calendar. A cell is blank when dateType is 0
 * or date is null, disabled when dateType is 1, and enabled otherwise. Only enabled cells can show
 * the route dot and the selected state, and only they accept taps, which go to the listener with
 * the cell's position.
 */
package cn.zalvotec.shouhu.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.shouhu.R;
import cn.zalvotec.shouhu.data.remote.request.DateModel;

import java.util.List;

/**
 * 回放日历的格子：空格、不可选的日子（灰）、有轨迹的日子（圆点）、选中的日子（底色）；
 * 只有可选的日子能点
 */
public class PlaybackRouteCalendarAdapter extends RecyclerView.Adapter<PlaybackRouteCalendarAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Kept as passed, not copied.
     */
    private List<DateModel> mData;
    private OnAdapterItemClickLisener mListener;

    public PlaybackRouteCalendarAdapter(Context context, List<DateModel> data) {
        mContext = context;
        mData = data;
    }

    public void setOnItemClickLitener(OnAdapterItemClickLisener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_playback_calendar, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        DateModel model = mData.get(position);
        // A cell with dateType 2 but a null date is still blank, and therefore disabled.
        boolean blank = model.dateType == 0 || model.date == null;
        boolean enabled = !blank && model.dateType != 1;
        holder.day.setText(blank ? "" : String.valueOf(model.Day));
        holder.day.setTextColor(ContextCompat.getColor(mContext, enabled ? R.color.shouhu_calendar_day : R.color.shouhu_calendar_disable));
        // Selected is set on every bind, so a recycled cell drops an old selection; disabled cells
        // are never selected.
        holder.day.setSelected(enabled && model.isToday);
        holder.route.setVisibility(enabled && model.hasRoute ? View.VISIBLE : View.INVISIBLE);
        // Disabled cells get a null listener, which also clears one a recycled view may still
        // carry from an enabled day.
        holder.itemView.setOnClickListener(!enabled ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdapterItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnAdapterItemClickLisener {
        void onAdapterItemClick(View view, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView day;
        View route;

        ViewHolder(View itemView) {
            super(itemView);
            day = itemView.findViewById(R.id.tv_calendar_day);
            route = itemView.findViewById(R.id.v_calendar_route);
        }
    }
}
