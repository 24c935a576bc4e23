/*
 * Lets the host app draw a local image file into a grid cell at the given pixel size.
 */
package cn.zalvotec.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * 图片选择器显示本地图片所用的加载器，由使用者提供
 */
public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
