/*
 * Shows device images from MediaStore, newest first, in a three-column grid, with an optional
 * camera cell at position 0, and returns the chosen paths as ImageItems. Grid taps and camera
 * results both end in pick. pick crops in single mode when crop is set, adds the path unless it is
 * already selected, and then either finishes with the result or redraws the grid to dim the
 * selected cells. On API 23 and later, loading waits for the storage permission. The TAKE extra
 * skips loading and opens the camera at once.
 */
package cn.zalvotec.imagepicker.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.zalvotec.imagepicker.ImagePicker;
import cn.zalvotec.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机图片的网格（新的在前），设置了 showCamera 时第一格为拍照。单选时点一张即返回（按设置裁剪），
 * 多选时选满 selectLimit 张返回。extra "TAKE" 为 true 时直接拍照，拍完返回这张照片。
 */
public class ImageGridActivity extends Activity implements AdapterView.OnItemClickListener {
    public static final String EXTRAS_TAKE_PICKERS = "TAKE";
    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_PERMISSION = 1002;

    private final ImagePicker mPicker = ImagePicker.getInstance();
    /**
     * Image paths in grid order; a grid position minus the camera offset indexes into this list.
     */
    private final List<String> mPaths = new ArrayList<>();
    /**
     * Paths picked so far, in pick order; contains keeps duplicates out.
     */
    private final ArrayList<ImageItem> mSelected = new ArrayList<>();
    private BaseAdapter mAdapter;
    /**
     * Target file of the pending capture, set by takePhoto and read in onActivityResult.
     */
    private File mPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cell edge in pixels, a third of the screen width to match the three columns.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setBackgroundColor(Color.BLACK);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // One extra cell for the camera when showCamera is on.
                return mPaths.size() + (mPicker.showCamera ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = new ImageView(ImageGridActivity.this);
                image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // With showCamera, position 0 maps to -1 (the camera cell) and position 1 maps to
                // mPaths[0].
                int index = position - (mPicker.showCamera ? 1 : 0);
                if (index < 0) {
                    image.setScaleType(ImageView.ScaleType.CENTER);
                    image.setBackgroundColor(Color.DKGRAY);
                    image.setImageResource(android.R.drawable.ic_menu_camera);
                } else if (mPicker.imageLoader != null) {
                    mPicker.imageLoader.displayImage(ImageGridActivity.this, mPaths.get(index), image, size, size);
                }
                // Selected images are drawn at half opacity; the camera cell is never dimmed.
                image.setAlpha(index >= 0 && contains(mPaths.get(index)) ? 0.5f : 1f);
                return image;
            }
        };
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        setContentView(grid);
        // In camera-only mode mPaths stays empty, so the grid behind the camera holds at most the
        // camera cell.
        if (getIntent().getBooleanExtra(EXTRAS_TAKE_PICKERS, false)) {
            takePhoto();
        } else if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            // If the user denies, onRequestPermissionsResult loads nothing and the grid shows only
            // the camera cell, if any.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry is checked because exactly one permission is requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    private void loadImages() {
        // Fetches only the file path column, ordered by DATE_ADDED descending so the newest images
        // come first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Skips rows whose file is missing on disk.
                if (path != null && new File(path).isFile()) {
                    mPaths.add(path);
                }
            }
            cursor.close();
        }
        mAdapter.notifyDataSetChanged();
    }

    private void takePhoto() {
        // The app-specific pictures directory needs no storage permission; FileProvider turns the
        // file into a content URI the camera app can write to.
        mPhoto = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        mPhoto.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority is the package name plus ".fileprovider"; getUriForFile throws if no
        // provider with that authority covers this directory.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mPhoto));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // isFile guards against a camera that reports OK without writing the file.
        if (resultCode == RESULT_OK && mPhoto.isFile()) {
            pick(mPhoto.getPath());
        } else if (getIntent().getBooleanExtra(EXTRAS_TAKE_PICKERS, false)) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same camera offset as in getView, so positions map to the same paths.
        int index = position - (mPicker.showCamera ? 1 : 0);
        if (index < 0) {
            takePhoto();
        } else {
            pick(mPaths.get(index));
        }
    }

    private boolean contains(String path) {
        for (ImageItem item : mSelected) {
            if (item.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    private void pick(String path) {
        // Cropping applies only in single mode; in multi mode the original path is added.
        if (!mPicker.multiMode && mPicker.crop) {
            try {
                // The cropped file replaces the path, so the result points at the copy in the app
                // cache.
                path = mPicker.crop(path, new File(getCacheDir(), "imagepicker")).getPath();
            } catch (IOException e) {
                // An undecodable image or a write failure leaves the selection unchanged and the
                // screen open.
                return;
            }
        }
        // Tapping an already selected image does not add it twice, but it still reaches the finish
        // check below.
        if (!contains(path)) {
            mSelected.add(new ImageItem(path));
        }
        // Single mode finishes after the first pick. Multi mode finishes once the selection
        // reaches selectLimit, for example on the ninth distinct image with the default limit of
        // 9.
        if (!mPicker.multiMode || mSelected.size() >= mPicker.selectLimit) {
            // Uses result code RESULT_CODE_ITEMS rather than RESULT_OK; mSelected travels as a
            // Serializable ArrayList.
            setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, mSelected));
            finish();
        } else {
            // Redraw so the newly selected cell appears dimmed.
            mAdapter.notifyDataSetChanged();
        }
    }
}
