/*
 * An adapter that forwards view-holder creation, binding, view types and the item count to the
 * wrapped adapter unchanged. It adds no items of its own.
 */
package cn.zalvotec.base.widget.refresh;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 包装列表的 Adapter，数据变化时通知被包装的 Adapter
 */
public class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The raw type lets holders pass through without generic checks, so the inner adapter must
     * receive only holders it created.
     */
    private final RecyclerView.Adapter mInnerAdapter;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions are passed through as-is. This holds only while this adapter adds nothing
        // before the inner items.
        mInnerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return mInnerAdapter.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // The count always equals the inner adapter's count.
        return mInnerAdapter.getItemCount();
    }
}
