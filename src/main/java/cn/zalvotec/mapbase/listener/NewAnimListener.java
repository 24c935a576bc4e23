/*
 * Passed to initNewAnim to follow track playback progress and its end.
 */
package cn.zalvotec.mapbase.listener;

/**
 * 轨迹播放：progress 为正在驶向的点的序号，animationEnd 在到达最后一个点时回调
 */
public interface NewAnimListener {
    void progress(int index);

    void animationEnd();
}
