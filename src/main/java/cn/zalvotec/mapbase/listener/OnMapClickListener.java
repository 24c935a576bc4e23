/*
 * Callback for a tap on the map itself; it carries no position.
 */
package cn.zalvotec.mapbase.listener;

public interface OnMapClickListener {
    void OnMapClick();
}
