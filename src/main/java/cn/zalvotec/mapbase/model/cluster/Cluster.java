/*
 * Group handed to OnClusterClickListener; getItems returns its members.
 */
package cn.zalvotec.mapbase.model.cluster;

import java.util.List;

/**
 * 屏幕上相互靠近的一组点
 */
public interface Cluster<T extends ClusterItem> {
    List<T> getItems();
}
