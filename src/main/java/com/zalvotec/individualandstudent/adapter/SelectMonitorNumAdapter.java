/*
 * Binds a family list to rows of a name view and a number view. Taps and long presses on either
 * view become listener calls that carry the view and the row's current position. The list is held
 * by reference, so changes the caller makes show after a notify, and a null list gives no rows.
 */
package com.zalvotec.individualandstudent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvotec.individualandstudent.R;
import com.zalvotec.individualandstudent.data.remote.model.FamilyModel;
import com.zalvotec.individualandstudent.interfaces.OnAdapterItemClickLisener;

import java.util.ArrayList;

/**
 * 成员列表：一行一个成员（昵称、号码，有短号时显示短号）。点击、长按昵称或号码交给监听器。
 */
public class SelectMonitorNumAdapter extends RecyclerView.Adapter<SelectMonitorNumAdapter.ViewHolder> {
    private final Context mContext;
    private ArrayList<FamilyModel> mFamilyList;
    private OnAdapterItemClickLisener mListener;

    public SelectMonitorNumAdapter(Context context, ArrayList<FamilyModel> familyList) {
        mContext = context;
        mFamilyList = familyList;
    }

    public void setOnItemClickLitener(OnAdapterItemClickLisener listener) {
        mListener = listener;
    }

    /**
     * Swaps in the caller's list without copying it, then redraws every row.
     */
    public void setData(ArrayList<FamilyModel> familyList) {
        mFamilyList = familyList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_ias_member, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        FamilyModel family = mFamilyList.get(position);
        holder.tvName.setText(family.Name);
        // A non-empty short number wins over Tel; a null or empty ShortNum falls back to Tel.
        holder.tvNum.setText(TextUtils.isEmpty(family.ShortNum) ? family.Tel : family.ShortNum);
        // The listeners are rebuilt on each bind and call getAdapterPosition when they fire, so a
        // row that has moved reports where it is now, not where it was bound.
        View.OnClickListener click = v -> {
            if (mListener != null) {
                mListener.onAdapterItemClick(v, holder.getAdapterPosition());
            }
        };
        View.OnLongClickListener longClick = v -> {
            if (mListener != null) {
                mListener.onAdapterItemLongClick(v, holder.getAdapterPosition());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        };
        // Both views share one listener, and the receiver tells the name from the number by the
        // view's id.
        holder.tvName.setOnClickListener(click);
        holder.tvNum.setOnClickListener(click);
        holder.tvName.setOnLongClickListener(longClick);
        holder.tvNum.setOnLongClickListener(longClick);
    }

    @Override
    public int getItemCount() {
        return mFamilyList == null ? 0 : mFamilyList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvNum;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_member_name);
            tvNum = (TextView) itemView.findViewById(R.id.tv_member_num);
        }
    }
}
