/*
 * Abstract base for screens. On creation it locks portrait orientation, loads the current user,
 * creates a loading dialog and registers with LoginUserManager so later user changes overwrite
 * mUser. onDestroy undoes the registration, stops polling and dismisses a dialog that is showing.
 * A static counter shared by every subclass instance goes up in onStart and down in onStop, so
 * isBackground reports true once no such screen is started. Clicks on views passed to addListener
 * all reach onClick, which subclasses override.
 */
package cn.zalvotec.base.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.login.LoginUserManager;
import cn.zalvotec.base.widget.LoadingDialog;

import com.billy.cc.core.component.CC;

/**
 * 界面基类：当前用户、加载框、点击监听、轮询、前后台状态、头部样式
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener,
        LoginUserManager.LoginUserListener {

    /** 处于前台（已 start）的界面数 */
    private static int sStartedCount;

    protected User mUser;
    protected LoadingDialog mLoadingDialog;

    private final Polling mPolling = new Polling();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        mUser = loadUser();
        mLoadingDialog = new LoadingDialog(this);
        // Registering here means mUser is replaced whenever LoginUserManager.refreshLoginUser
        // posts a new user. The matching unregister is in onDestroy, and without it the manager's
        // static list would keep the destroyed screen.
        LoginUserManager.register(this);
    }

    /**
     * Package-private so BaseFragment can reuse it. It returns whatever data item the CC builder
     * chain for component_user with action user_get_user yields under user_key_user.
     */
    static User loadUser() {
        return CC.obtainBuilder("component_user")
                .setActionName("user_get_user")
                .build()
                .call()
                .getDataItem("user_key_user");
    }

    /** 默认竖屏，横竖屏公用的界面重写为空 */
    protected void setOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** 是否允许侧滑返回 */
    protected boolean enableSliding() {
        return true;
    }

    /** 统一设置界面头部样式，1：去掉头部，内容延伸到状态栏 */
    public void setHeadStyle(int style) {
        if (style == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Ids with no matching view in the current layout are skipped silently, so this must be called
     * after the content view is set.
     */
    public void addListener(int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /** 回到当前用户的主界面并关闭本界面 */
    public void go2MainPage() {
        CC.obtainBuilder("component_app").setActionName("app_open_main").setContext(this)
                .addParam("user_key_user", mUser).build().call();
        finish();
    }

    @Override
    public void refreshLoginUser(User user) {
        mUser = user;
    }

    /** 取消之前的轮询，在主线程立即并每隔 period 毫秒执行 runnable */
    public void reStartPolling(Runnable runnable, long period) {
        mPolling.restart(runnable, period);
    }

    public void cancelPolling() {
        mPolling.cancel();
    }

    /** 应用是否在后台 */
    public boolean isBackground() {
        // It counts screens rather than the process, and relies on lifecycle callbacks arriving on
        // the main thread. Example: two started screens give 2; stopping one leaves 1, which is
        // foreground; stopping both gives 0, which is background.
        return sStartedCount <= 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        sStartedCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        sStartedCount--;
    }

    @Override
    protected void onDestroy() {
        // Polling is cancelled first so that no pending task runs against a destroyed screen.
        cancelPolling();
        LoginUserManager.unregister(this);
        if (mLoadingDialog != null && mLoadingDialog.isShow()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
