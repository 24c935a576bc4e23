/*
 * Downloads an update package once the service is bound and passes progress to one listener on the
 * main thread. onBind starts a worker thread that runs download, which copies the HTTP body to the
 * file and posts percentages through progress. When the copy ends, download posts install on
 * success or a failure toast, then progress(-1). mProgress is written only inside mHandler posts,
 * and once it is -1 every later value is dropped.
 */
package cn.zalvotec.update.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.update.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包（bundle_key_download_url）到 getExternalFilesDir("/YuntuAppUpdate/")/<apk_name>.apk，
 * 下载完成后打开系统安装界面。进度 1~100 在主线程回调，-1 表示结束（成功或失败）。
 */
public class UpdateService extends Service {

    /**
     * Main-thread handler; every progress update and the final install or toast run through its
     * posts.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Only one listener is kept; setting another replaces it.
     */
    private OnProgressListener mListener;
    /** 最近一次进度，监听者晚于进度设置时立即补发 */
    private int mProgress;

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    public class DownloadBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

    /**
     * After the download has ended, a late listener receives -1 at once.
     */
    public void setOnProgressListener(OnProgressListener listener) {
        mListener = listener;
        if (mProgress != 0) {
            listener.onProgress(mProgress);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each onBind starts its own download thread and returns a new binder.
        final String url = intent.getStringExtra("bundle_key_download_url");
        // The file name is the apk_name extra plus .apk, inside the app's external files
        // directory.
        final File apk = new File(getExternalFilesDir("/YuntuAppUpdate/"), intent.getStringExtra("apk_name") + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, apk);
            }
        }, "UpdateService").start();
        return new DownloadBinder();
    }

    private void download(String url, final File apk) {
        boolean success = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // getContentLength gives -1 when the size is unknown; then no percentages are sent and
            // only the final -1 arrives.
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            long sum = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                sum += n;
                if (total > 0) {
                    // For example, 3,000,000 of 12,000,000 bytes gives 25; sum is a long, so sum *
                    // 100 does not overflow for large files.
                    progress((int) (sum * 100 / total));
                }
            }
            out.close();
            in.close();
            conn.disconnect();
            // Set only after all the streams have closed without an exception.
            success = true;
        } catch (Exception e) {
            LogUtil.e("下载安装包失败:" + e.getMessage());
        }
        // Copied into a final local so the posted Runnable can read it.
        final boolean done = success;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    install(apk);
                } else {
                    ToastHelper.showToast(getString(R.string.update_download_failed));
                }
                // Sent after the install or the toast; from then on the guard in progress ignores
                // any further value.
                progress(-1);
            }
        });
    }

    private void progress(final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // -1 is final: once it is stored, every later update is ignored, including another
                // -1.
                if (mProgress == -1) {
                    return;
                }
                mProgress = progress;
                if (mListener != null) {
                    mListener.onProgress(progress);
                }
            }
        });
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus .fileprovider, which must match a FileProvider
        // declared for this app that covers the download directory.
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk),
                "application/vnd.android.package-archive");
        // NEW_TASK is needed because a service is not an activity, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
