/*
 * Loads a local image file for the image picker with Glide, resized to the requested width and
 * height and center-cropped into the ImageView.
 */
package cn.zalvotec.qiweishi.utils;

import android.app.Activity;
import android.widget.ImageView;

import cn.zalvotec.imagepicker.loader.ImageLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * 图片选择器用 Glide 加载本地图片
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(new File(path)).apply(new RequestOptions().override(width, height).centerCrop()).into(imageView);
    }
}
