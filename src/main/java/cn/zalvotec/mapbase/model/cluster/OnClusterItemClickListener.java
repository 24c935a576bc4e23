/*
 * Called by ClusterManager.onMarkerClick when the tapped marker holds a single item.
 */
package cn.zalvotec.mapbase.model.cluster;

/**
 * 点击单独显示的点；返回 true 表示已处理
 */
public interface OnClusterItemClickListener<T extends ClusterItem> {
    boolean onClusterItemClick(T item);
}
