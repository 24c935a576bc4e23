/*
 * Called by ClusterManager.onMarkerClick when the tapped marker stands for two or more items.
 */
package cn.zalvotec.mapbase.model.cluster;

/**
 * 点击聚合簇；返回 true 表示已处理
 */
public interface OnClusterClickListener<T extends ClusterItem> {
    boolean onClusterClick(Cluster<T> cluster);
}
