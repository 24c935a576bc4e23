/*
 * Immutable x/y pair on the projected plane, used as a group's anchor.
 */
package cn.zalvotec.mapbase.google.clusterutil.projection;

/**
 * 投影平面上的点
 */
public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
