/*
 * Shows an app update prompt built from a VersBean passed in the launching intent, after making
 * sure external-storage write permission is held on Android 6.0 and later. Confirming the prompt
 * does one of two things. If the link does not end in ".apk", it opens the link in another app.
 * Otherwise it deletes any earlier APK, binds UpdateService with the URL and app name, and shows a
 * progress dialog fed by the service's progress callback. The autoClose flag links these paths:
 * while it is true, dismissing the prompt or pressing back closes the activity. Once the user
 * confirms, it turns false, so a download keeps the activity open until the service reports -1 or
 * the activity is destroyed.
 */
package cn.zalvotec.update.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.VersBean;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.widget.dialog.DialogSimple;
import cn.zalvotec.update.R;
import cn.zalvotec.update.service.UpdateService;

import java.io.File;

public class UpdateActivity extends BaseActivity {


    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the storage
     * permission request.
     */
    private static final int REQUEST_CODE_WRITE_STORAGE = 1002;
    private ProgressDialog mProgressDialog;
    private VersBean mVersBean;
    /**
     * True only between a successful bindService and the matching unbindService, so the progress
     * callback and onDestroy never both unbind.
     */
    private boolean isBindService;
    /**
     * Cleared when the user confirms the update, so the prompt's dismiss listener and
     * onBackPressed stop finishing the activity.
     */
    boolean autoClose = true;

    @Override
    protected void setOrientation() {
        //横竖屏公用界面
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // Read before the permission check because showUpdateDialog dereferences it, either below
        // or later from onRequestPermissionsResult.
        mVersBean = getIntent().getParcelableExtra("update_bean");

        // Runtime permissions only exist from API 23; older versions go straight to the prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storagePermissionGranted = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermissionGranted != PackageManager.PERMISSION_GRANTED) {
                // 1 如果应该显示权限申请提示, 引导用户到系统设置
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // When a rationale should be shown, this dialog points to the system settings
                    // instead of requesting again; any dismissal of it finishes the activity.
                    new DialogSimple(this)
                            .setTitle(getString(R.string.update_permission_tip))
                            .setMessage(getString(R.string.update_permission_refuse))
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            })
                            .setPositiveButton(R.string.update_confirm, new DialogSimple.OnClickListener() {
                                @Override
                                public void onClick() {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivity(intent);
                                }
                            }).show();
                } else {
                    // 2 没有显示提示, 直接申请权限
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_STORAGE);
                }
                // Returning here keeps the prompt hidden until permission is granted;
                // onRequestPermissionsResult shows it if the request succeeds.
                return;
            }
        }
        // 没有适配 6.0或上面已经申请好权限
        showUpdateDialog();


    }

    private void showUpdateDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialog).create();
        View view = View.inflate(this,R.layout.dialog_update_discribtion,null);
        TextView tvDiscri = view.findViewById(R.id.tv_update_description);
        TextView tvVersion = view.findViewById(R.id.tv_app_version);

        // Example: a VerNo of 2.1 is shown as "( V2.1 )".
        tvVersion.setText("( V" + mVersBean.VerNo + " )");
        tvDiscri.setText(mVersBean.UpdateDesc);

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be cleared before dismiss so the dismiss listener does not finish the
                // activity while the download or redirect is starting.
                autoClose = false;
                alertDialog.dismiss();
                //根据返回地址判断进行弹窗更新或者跳转到商店更新
                if (mVersBean.LinkAddr.endsWith(".apk")) {
                    initDownloadDialog();
                } else {
                    Uri uri = Uri.parse(mVersBean.LinkAddr);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Covers the cancel button and any other way the prompt closes; all of them finish the
        // activity unless confirm cleared autoClose first.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (autoClose)
                    finish();
            }
        });
        alertDialog.setView(view);
        alertDialog.show();
    }

    private void removeOldApk() {
        String path = getExternalFilesDir("/YuntuAppUpdate/").getPath();
        // The file name is the app name plus ".apk", the same name passed to UpdateService as
        // "apk_name" in initDownloadDialog.
        File file = new File(path+"/"+getString(R.string.app_name) + ".apk");
        LogUtil.e("APK的存储路径："+path + "/" + getString(R.string.app_name) + ".apk");
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    private void initDownloadDialog() {
        // Deleting first keeps an earlier APK with the same name from being left beside the new
        // download.
        removeOldApk();
        Intent intent = new Intent(this, UpdateService.class);
        intent.putExtra("bundle_key_download_url", mVersBean.LinkAddr);
        intent.putExtra("apk_name", getString(R.string.app_name));
        // BIND_AUTO_CREATE creates the service if needed; the returned flag records whether an
        // unbind is owed later.
        isBindService = bindService(intent, conn, BIND_AUTO_CREATE);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("正在下载...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // With cancel and outside touch disabled, the dialog closes only through the service's -1
        // signal or onDestroy; the background button moves the task back instead.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "后台下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity and its binding stay alive in the background; onResume shows the
                // dialog again when the user returns.
                moveTaskToBack(true);
            }
        });
        mProgressDialog.show();
    }

    /**
     * Connects the bound service's progress reports to the progress dialog.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            UpdateService.DownloadBinder binder = (UpdateService.DownloadBinder) service;
            UpdateService updateService = binder.getService();
            updateService.setOnProgressListener(new UpdateService.OnProgressListener() {
                @Override
                public void onProgress(int progress) {
                    // Values above zero move the bar (max 100), 0 is ignored, and -1 ends the
                    // session: unbind, dismiss and finish, with isBindService preventing a second
                    // unbind.
                    if (progress > 0)
                        mProgressDialog.setProgress(progress);
                    if (progress == -1 && isBindService) {
                        unbindService(conn);
                        isBindService = false;
                        mProgressDialog.dismiss();
                        finish();
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any other outcome, including an empty grantResults from an interrupted request, finishes
        // without showing the prompt.
        if (requestCode == REQUEST_CODE_WRITE_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showUpdateDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-shows the progress dialog after returning from the background; it stays null until a
        // download starts.
        if (mProgressDialog != null)
            mProgressDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Unbinds only if the progress callback has not already done so.
        if (isBindService) {
            unbindService(conn);
            isBindService = false;
        }
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Once an update is confirmed, the back key is swallowed.
        if (autoClose)
            super.onBackPressed();
    }
}
