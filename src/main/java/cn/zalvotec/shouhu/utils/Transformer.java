/*
 * Scales and fades each gallery item about its center by its distance from the middle: fraction 0
 * gives 1.0, 0.5 gives 0.85, and 1 or more gives 0.7.
 */
package cn.zalvotec.shouhu.utils;

import android.view.View;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

/**
 * 头像选择器：离中间越远越小、越淡
 */
public class Transformer implements GalleryLayoutManager.ItemTransformer {

    @Override
    public void transformItem(GalleryLayoutManager layoutManager, View item, float fraction) {
        float scale = 1 - 0.3f * Math.min(Math.abs(fraction), 1);
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(item.getHeight() / 2f);
        item.setScaleX(scale);
        item.setScaleY(scale);
        item.setAlpha(scale);
    }
}
