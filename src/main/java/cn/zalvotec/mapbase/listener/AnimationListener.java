/*
 * Callback for the end of the two-point move set up by initAnimation.
 */
package cn.zalvotec.mapbase.listener;

/**
 * 两点移动动画结束
 */
public interface AnimationListener {
    void animationEnd();
}
