// Stand-in for GalleryLayoutManager (github.hellocsl:GalleryLayoutManager), which no registry here serves:
// lays the items out in one row with the selected one in the middle, scrolls sideways within the items
// and hands each item's distance from the middle (in item widths) to the ItemTransformer.
package github.hellocsl.layoutmanager.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class GalleryLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;

    public interface ItemTransformer {
        void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
    }

    private final int mOrientation;
    private ItemTransformer mItemTransformer;
    private boolean mCallbackInFling;
    /** Scroll distance from the first item in the middle. */
    private int mOffset;

    public GalleryLayoutManager(int orientation) {
        mOrientation = orientation;
    }

    /**
     * This stub only sets the layout manager; the library's attach also adds a snap helper, so
     * scrolling settles with an item centred.
     */
    public void attach(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(this);
    }

    /**
     * Stored but never read in this stub; in the library it decides whether item-selected
     * callbacks fire during a fling.
     */
    public void setCallbackInFling(boolean callbackInFling) {
        mCallbackInFling = callbackInFling;
    }

    public void setItemTransformer(ItemTransformer itemTransformer) {
        mItemTransformer = itemTransformer;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        // Every item is created and laid out on each pass, with no recycling of off-screen views,
        // unlike the library, which fills only the visible range.
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = getDecoratedMeasuredWidth(child), height = getDecoratedMeasuredHeight(child);
            int left = (getWidth() - width) / 2 + i * width - mOffset, top = (getHeight() - height) / 2;
            layoutDecorated(child, left, top, left + width, top + height);
            if (mItemTransformer != null) {
                mItemTransformer.transformItem(this, child, (left + width / 2f - getWidth() / 2f) / Math.max(width, 1));
            }
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int offset = Math.max(0, Math.min(mOffset + dx, (getItemCount() - 1) * getDecoratedMeasuredWidth(getChildAt(0))));
        int consumed = offset - mOffset;
        mOffset = offset;
        onLayoutChildren(recycler, state);
        return consumed;
    }
}
