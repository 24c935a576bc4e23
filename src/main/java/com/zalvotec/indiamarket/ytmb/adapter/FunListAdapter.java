/*
 * Shows each AppFunModel as a cell with an image loaded from FIU2 and the text FN, and passes taps
 * to an optional OnItemClickListener. As in the other list adapters here, the click handler is
 * attached only while a listener is set at bind time. Rows bound earlier stay without a handler
 * until they are rebound.
 */
package com.zalvotec.indiamarket.ytmb.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.utils.ImageLoader;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AppFunModel;

import java.util.List;

/**
 * The list is kept by reference, so the caller must notify the adapter after changing it.
 */
public class FunListAdapter extends RecyclerView.Adapter<FunListAdapter.ViewHolder> {
    private Context mContext;
    private List<AppFunModel> mFunctionItemList;
    private OnItemClickListener listener;

    public FunListAdapter(Context context, @NonNull List<AppFunModel> itemList) {
        mContext = context;
        mFunctionItemList = itemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_fun_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AppFunModel appFunModel = mFunctionItemList.get(position);
        // Null or empty FIU2 starts no load, and the ImageView is cleared.
        if(!TextUtils.isEmpty(appFunModel.FIU2))
            ImageLoader.get().loadInto(mContext,appFunModel.FIU2,holder.iv);
        else
            ImageLoader.get().clear(mContext,holder.iv);
        // FN is shown as is. A null value leaves the cell without text.
        holder.text.setText(appFunModel.FN);
        // Each handler captures the model bound at that time. A recycled cell keeps its old
        // handler if the listener is later removed.
        if (null != listener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.click(appFunModel);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mFunctionItemList.size();
    }

    /**
     * Takes effect only for cells bound after this call.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Holds the icon and label views of one function cell.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv;
        private TextView text;
        public ViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            text = (TextView) itemView.findViewById(R.id.text);
        }
    }

    public interface OnItemClickListener{
        void click(AppFunModel item);
    }
}
