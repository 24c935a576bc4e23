/*
 * Holds the picker's settings as one shared instance, and crops a chosen image file to those
 * settings. The grid screen reads the public fields directly. The setters only assign fields, so a
 * change affects every later use of the instance. crop decodes the file, finds the largest
 * centered region with the focus box's aspect ratio, scales that region to the output size and
 * writes it as a PNG into the given directory.
 */
package cn.zalvotec.imagepicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import cn.zalvotec.imagepicker.loader.ImageLoader;
import cn.zalvotec.imagepicker.view.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片选择器的设置（单例），ImageGridActivity 按这些设置选图、拍照和裁剪。
 * 选好后以结果码 RESULT_CODE_ITEMS 返回 EXTRA_RESULT_ITEMS（ArrayList&lt;ImageItem&gt;）。
 */
public class ImagePicker {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    /**
     * Created eagerly when the class loads; getInstance always returns this one object, so
     * settings persist between picker screens in the same process.
     */
    private static final ImagePicker INSTANCE = new ImagePicker();

    public ImageLoader imageLoader;
    public boolean showCamera = true;
    public boolean crop = true;
    public boolean saveRectangle;
    public int selectLimit = 9;
    public CropImageView.Style style = CropImageView.Style.RECTANGLE;
    public int focusWidth = 280;
    public int focusHeight = 280;
    public int outPutX = 800;
    public int outPutY = 800;
    public boolean multiMode = true;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    /**
     * 从图片中间按裁剪框的比例（圆形为正方形）裁出最大的区域，缩放到 outPutX x outPutY 存入 dir。
     * 圆形且不按矩形保存时只保留圆内部分（PNG，圆外透明）。
     */
    public File crop(String path, File dir) throws IOException {
        Bitmap source;
        FileInputStream in = new FileInputStream(path);
        try {
            source = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        // decodeStream returns null for data it cannot decode; throwing here lets the caller drop
        // the pick instead of drawing a null bitmap.
        if (source == null) {
            throw new IOException("not an image: " + path);
        }
        boolean circle = style == CropImageView.Style.CIRCLE;
        // A circle uses a square box built from the smaller focus side, so a 280x200 focus becomes
        // 200x200.
        float focusW = circle ? Math.min(focusWidth, focusHeight) : focusWidth;
        float focusH = circle ? focusW : focusHeight;
        // Source pixels per focus unit, limited by the tighter side so the region fits inside the
        // image: a 1000x600 image with a 280x280 box gives min(3.57, 2.14) = 2.14, a 600x600
        // region.
        float scale = Math.min(source.getWidth() / focusW, source.getHeight() / focusH);
        // The circle output is square as well, using the smaller of outPutX and outPutY.
        int outW = circle ? Math.min(outPutX, outPutY) : outPutX;
        int outH = circle ? outW : outPutY;
        Matrix matrix = new Matrix();
        // Moves the region's top-left corner to the origin; for the 600x600 region in a 1000x600
        // image this shifts by (-200, 0).
        matrix.setTranslate(-(source.getWidth() - focusW * scale) / 2, -(source.getHeight() - focusH * scale) / 2);
        // Then maps the region onto the output bitmap: 800 / 600 = 1.33 on both axes for the
        // default 800x800 output.
        matrix.postScale(outW / (focusW * scale), outH / (focusH * scale));
        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Only the circle is painted through the shader, with the same matrix as drawBitmap, so
        // pixels outside it stay transparent in the ARGB_8888 bitmap.
        if (circle && !saveRectangle) {
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            canvas.drawCircle(outW / 2f, outH / 2f, outW / 2f, paint);
        } else {
            canvas.drawBitmap(source, matrix, paint);
        }
        // Creates the cache subfolder on first use; if it still cannot be made, the
        // FileOutputStream constructor throws.
        dir.mkdirs();
        // The millisecond timestamp gives crops made at different times distinct names.
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".png");
        FileOutputStream stream = new FileOutputStream(file);
        try {
            // PNG is lossless, ignores the quality value and keeps the transparent corners of a
            // circular crop.
            out.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } finally {
            stream.close();
        }
        return file;
    }
}
