/*
 * Singleton wrapper over Glide. Every public method first checks canLoad and silently does nothing
 * for a null context or a destroyed Activity. Otherwise it starts a Glide request bound to that
 * context, optionally with circle cropping or a callback.
 */
package cn.zalvotec.base.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * 图片加载（Glide 封装）
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    /** 圆形图片加载完成的回调 */
    public interface ResultListener {
        void onResourceReady(Bitmap bitmap);
    }

    private ImageLoader() {
    }

    public static ImageLoader get() {
        return INSTANCE;
    }

    public void loadInto(Context context, String url, ImageView imageView) {
        if (canLoad(context)) {
            Glide.with(context).load(url).into(imageView);
        }
    }

    /** 圆形裁剪 */
    public void loadIntoCircle(Context context, String url, ImageView imageView) {
        if (canLoad(context)) {
            Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
        }
    }

    /** 圆形裁剪，图片设置到 imageView 之后回调（失败时不回调） */
    public void loadIntoCircleCallBack(Context context, String url, ImageView imageView, final ResultListener listener) {
        if (!canLoad(context)) {
            return;
        }
        Glide.with(context).asBitmap().load(url).apply(RequestOptions.circleCropTransform())
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                        if (resource != null && listener != null) {
                            listener.onResourceReady(resource);
                        }
                    }
                });
    }

    /** 取消加载并清除图片 */
    public void clear(Context context, ImageView imageView) {
        if (canLoad(context)) {
            Glide.with(context).clear(imageView);
        }
    }

    // 已销毁的 Activity 不能再开始加载
    private static boolean canLoad(Context context) {
        if (context == null) {
            return false;
        }
        // Non-Activity contexts, such as the application context, always pass. An Activity passes
        // only until it is destroyed, because Glide.with rejects destroyed Activities.
        return !(context instanceof Activity) || !((Activity) context).isDestroyed();
    }
}
