/*
 * Turns a "start;end" coordinate string from the launching intent into a planned route, then
 * starts the guidance screen. onCreate shows a loading dialog and calls routeplanToNavi. That
 * method runs again after the permission dialog grants access and from the engine's initSuccess
 * callback, until permissions and engine are both ready. It then parses both points and starts
 * route planning; on handler message 8000 it dismisses the dialog and starts BNGuideActivity.
 * isFirstResume makes the next resume close this activity.
 */
package cn.zalvotec.trace.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.trace.R;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNTTSManager;
import com.baidu.navisdk.adapter.IBaiduNaviManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @备注 百度导航最简实现
 */
public class NavigationActivity extends BaseActivity {

    /**
     * External storage root, filled by initDirs before the engine is initialised with it.
     */
    private String mSDCardPath = null;
    /**
     * Folder under the storage root that both the navigation engine and TTS are given.
     */
    private static final String APP_FOLDER_NAME = "YuntuConcept";

    /**
     * Coordinate string: start "lat,lng" before the semicolon, end "lat,lng" after it.
     */
    private String mPoints;

    /**
     * Matched in onRequestPermissionsResult to recognise this request.
     */
    private static final int authBaseRequestCode = 1;
    private static final String[] authBaseArr = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void setOrientation() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A blank view; the screen only hosts the loading dialog until guidance starts.
        setContentView(new View(this));

        mPoints = getIntent().getStringExtra("trace_key_latlng");

        mLoadingDialog.show();

        routeplanToNavi();
    }

    /**
     * Creates APP_FOLDER_NAME under external storage if absent; returns false when storage is not
     * mounted or mkdir throws.
     */
    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }

        File folder = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!folder.exists()) {
            try {
                folder.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * Initialises the engine with the path from initDirs. Only initSuccess continues the flow,
     * calling routeplanToNavi, which now passes the isInited check, and then setting up TTS.
     * initFailed only logs, leaving the loading dialog shown.
     */
    private void initNavi() {
        BaiduNaviManagerFactory.getBaiduNaviManager().init(this,
                mSDCardPath, APP_FOLDER_NAME, new IBaiduNaviManager.INaviInitListener() {
                    @Override
                    public void onAuthResult(int status, String msg) {
                        String result;
                        if (0 == status) {
                            result = "key校验成功!";
                        } else {
                            result = "key校验失败, " + msg;
                        }
                        LogUtil.e("导航授权校验结果：" + result);
                    }

                    @Override
                    public void initStart() {
                        LogUtil.e("百度导航引擎初始化开始");
                    }

                    @Override
                    public void initSuccess() {
                        LogUtil.e("百度导航引擎初始化成功");
                        routeplanToNavi();
                        initTTS(NavigationActivity.this);
                    }

                    @Override
                    public void initFailed(int errCode) {
                        LogUtil.e("百度导航引擎初始化失败 " + errCode);
                    }
                });
    }

    /**
     * Reads the voice key as an integer from manifest meta-data and passes it on as a string, with
     * the same storage folder as the engine; the listener and main-thread handler registered after
     * it only log playback events and message codes.
     */
    private void initTTS(Context mContext) {

        String ttsApiKey = "";
        try {
            ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            ttsApiKey = "" + applicationInfo.metaData.getInt("BAIDU_NAVIGATION_VOICE_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        BaiduNaviManagerFactory.getTTSManager().initTTS(
                mContext.getApplicationContext(),
                getSdcardDir(), APP_FOLDER_NAME, ttsApiKey);

        // 注册语音播报状态回调
        BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedListener(new IBNTTSManager.IOnTTSPlayStateChangedListener() {
            @Override
            public void onPlayStart() {
                LogUtil.e("语音播报开始");
            }

            @Override
            public void onPlayEnd(String speechId) {
                LogUtil.e("语音播报结束" + speechId);
            }

            @Override
            public void onPlayError(int code, String message) {
                LogUtil.e("语音播报错误：" + code + "，" + message);
            }
        });

        BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.e("BNSDKDemo", "ttsHandler.msg.what=" + msg.what);
            }
        });
    }

    /**
     * Each call stops at the first step not yet done, permissions on API 23 and later and then
     * engine init, and relies on that step's callback to call it again.
     */
    private void routeplanToNavi() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检测基础权限
            if (!hasBasePhoneAuth()) {
                requestPermissions(authBaseArr, authBaseRequestCode);
                return;
            }
        }

        // If storage is not mounted, initDirs fails and no callback follows, so the flow stops
        // here.
        if (!BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            if (initDirs()) {
                initNavi();
            }
            return;
        }


        // Example: "30.1,120.2;31.0,121.4" gives start latitude 30.1, longitude 120.2 and end
        // latitude 31.0, longitude 121.4; the nodes take longitude first.
        String[] valueStart = mPoints.split(";")[0].split(",");
        double latitudeStart = Double.parseDouble(valueStart[0]);
        double longitudeStart = Double.parseDouble(valueStart[1]);

        String[] valueEnd = mPoints.split(";")[1].split(",");
        double latitudeEnd = Double.parseDouble(valueEnd[0]);
        double longitudeEnd = Double.parseDouble(valueEnd[1]);

        BNRoutePlanNode mSNode = new BNRoutePlanNode(longitudeStart, latitudeStart, null, null, 3);
        BNRoutePlanNode mENode = new BNRoutePlanNode(longitudeEnd, latitudeEnd, null, null, 3);


        List<BNRoutePlanNode> list = new ArrayList<>();
        list.add(mSNode);
        list.add(mENode);
        // Messages arrive on the main thread; only 8000 moves on, while the other listed codes are
        // just logged.
        BaiduNaviManagerFactory.getRoutePlanManager().routeplanToNavi(list, 1, null, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1000:
                        LogUtil.e("路线规划开始");
                        break;
                    case 1002:
                        LogUtil.e("路线规划成功 "+mPoints);
                        break;
                    case 1003:
                        LogUtil.e("路线规划失败");
                        break;
                    case 8000:
                        LogUtil.e("路线规划成功准备进入导航");
                        mLoadingDialog.dismiss();
                        // Once BNGuideActivity is started, the next onResume of this activity
                        // finishes it.
                        Intent intent = new Intent(NavigationActivity.this, BNGuideActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        break;
                }
            }
        });

    }


    /**
     * Checks both permissions in authBaseArr and returns false at the first one not granted.
     */
    private boolean hasBasePhoneAuth() {
        PackageManager pm = this.getPackageManager();
        for (String auth : authBaseArr) {
            if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case authBaseRequestCode:
                for (int ret : grantResults) {
                    // Any denied permission ends the activity. An empty result array skips the
                    // loop and retries the whole flow.
                    if (ret == PackageManager.PERMISSION_GRANTED) {
                        continue;
                    }

                    Toast.makeText(this, R.string.trace_a_lack_of_permission, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // The resume after the permission dialog is not a return from guidance.
                isFirstResume = true;
                routeplanToNavi();
                break;
            default:
                break;
        }
    }

    /**
     * True at launch, and set true again before the flow is re-run after a permission grant.
     */
    boolean isFirstResume = true;
    @Override
    protected void onResume() {
        super.onResume();

        // The first resume comes from launch or from the permission dialog. Any later one, for
        // example after guidance ends, closes the activity.
        if (isFirstResume){
            isFirstResume = false;
        }else {
            finish();
        }
    }
}
