/*
 * Adds load-more to SwipeRefreshLayout. The first RecyclerView found among its descendants gets a
 * scroll listener that calls load whenever a scroll toward the end finds no more room. mLoading
 * and mNoMoreData gate load. The caller ends a page with setLoading(false) or setNoMoreData, and
 * starting a refresh clears the no-more flag.
 */
package cn.zalvotec.base.widget.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉刷新，并在内部列表滚动到底部时上拉加载更多
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * Called at most once per page, because load sets mLoading before invoking it.
     */
    private OnLoadListener mOnLoadListener;
    private boolean mLoading;
    private boolean mNoMoreData;
    /**
     * The list watched for scrolling. Once set it is never replaced.
     */
    private RecyclerView mRecyclerView;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
        // The search is also tried here, in case the listener is set after the view was attached.
        attachList();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // By attach time the children are in place, so the list can be found even if no listener
        // is set yet.
        attachList();
    }

    private void attachList() {
        // Only one scroll listener is ever added. Once a list is found, no new search happens even
        // if it is later replaced.
        if (mRecyclerView != null) {
            return;
        }
        mRecyclerView = findList(this);
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // dy > 0 means the content moved toward its end. canScrollVertically(1)
                    // returning false means the bottom has been reached.
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        load();
                    }
                }
            });
        }
    }

    private static RecyclerView findList(View view) {
        // A depth-first search in child order returns the first RecyclerView found, including this
        // view itself.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** 到底部时加载下一页（加载中、刷新中或已无更多时不加载） */
    public void load() {
        // mLoading is set before onLoad is called, so further scroll events are ignored until
        // setLoading(false) or setNoMoreData.
        if (mOnLoadListener != null && !mLoading && !mNoMoreData && !isRefreshing()) {
            mLoading = true;
            mOnLoadListener.onLoad();
        }
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /** 没有更多数据，直到下一次刷新 */
    public void setNoMoreData() {
        mNoMoreData = true;
        // Clearing mLoading as well means the caller needs no separate setLoading(false) call.
        mLoading = false;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        if (refreshing) {
            // Only turning refreshing on clears mNoMoreData. mLoading is left as it is, so a load
            // still in progress still needs setLoading(false).
            mNoMoreData = false;
        }
    }
}
