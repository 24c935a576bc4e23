/*
 * Hosts the main tabbed screen: a ViewPager filled by MainPagerAdapter and tied to a TabLayout,
 * whose tab labels and icons depend on whether the user is an agent. onCreate either verifies the
 * stored login through the user component or, when the intent says login already happened,
 * restarts the main map loop directly. It then starts the message service and registers MsgDC so
 * other components can push new-alarm counts. The unread badge is set from a per-user preference
 * at startup and by MsgDC, and it is hidden when the message tab is selected. Back must be pressed
 * twice within two seconds to exit, which also kills the process.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.UserUtil;
import cn.zalvotec.base.widget.dialog.DialogSimple;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.billy.cc.core.component.IMainThread;
import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.adapter.MainPagerAdapter;

public class MainActivity extends BaseActivity {

    private ViewPager mVp_content;
    private TextView mTvNewMsg; //消息

    private MainPagerAdapter mPagerAdapter;

    //当前选择的tab
    private int selectedTabPostion = -1;

    //是否支持中文版本
    private boolean mZHEdition;

    private ImageView mIvTipsTop;
    private ImageView mIvTipsBottom;


    /**
     * Both tip images share this listener and its count, and each click advances one step. Step 0
     * swaps the top image and hides the bottom one. Step 1 shows the bottom image over a
     * translucent background and hides the top one. Step 2 stores tips_first_show as false and
     * hides both. Later clicks only increment count.
     */
    private View.OnClickListener tipsClick = new View.OnClickListener() {
        int count = 0;

        @Override
        public void onClick(View v) {
            switch (count) {
                case 0:
                    mIvTipsTop.setImageResource(R.mipmap.iv_tips_for_once2);
                    mIvTipsBottom.setVisibility(View.GONE);
                    break;
                case 1:
                    mIvTipsBottom.setImageResource(R.mipmap.iv_tips_for_once3);
                    mIvTipsBottom.setBackgroundColor(Color.parseColor("#50000000"));
                    mIvTipsBottom.setVisibility(View.VISIBLE);
                    mIvTipsTop.setVisibility(View.GONE);
                    break;
                case 2:
                    SPUtil.putBoolean("tips_first_show", false);
                    mIvTipsBottom.setVisibility(View.GONE);
                    mIvTipsTop.setVisibility(View.GONE);
                    break;
            }
            count++;
        }
    };


    /**
     * Registered in onCreate and unregistered in onDestroy, so actions addressed to it reach it
     * only while this activity exists.
     */
    private MsgDC mDynamicComponent = new MsgDC();

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MultilingualUtil.setLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setBackgroundDrawable(null);

        initView();
        addListener();

        // Defaults to true, so a launch without the extra goes through auto-login.
        boolean isAutoLogin = getIntent().getBooleanExtra("is_auto_login", true);
        if (isAutoLogin) {
            LogUtil.e("自动登录");
            autoLogin();//验证当前登录的用户是否有效
        } else {
            LogUtil.e("手动登陆");
            //已经完成登录验证，生成DynamicMap的对象，同步一些用户和登录后任务
            CC.obtainBuilder("component_dynamic_main_map")
                    .setActionName("dynamic_main_map_restart_loop")
                    .build()
                    .call();
        }
        //开启消息服务
        CC.obtainBuilder("component_msg").setActionName("msg_start_msg_service").build().call();
        CC.registerComponent(mDynamicComponent);

        //从清单的meta-data读取是否为中文版本
        mZHEdition = false;
        try {
            // Read from the manifest meta-data; if the package lookup fails the flag stays false
            // and the update check below is skipped.
            mZHEdition = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("ZH_EDITION");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (mZHEdition) {
            CC.obtainBuilder("component_update")
                    .setActionName("update_check_and_update")
                    .addParam("update_key_auto_check", true)
                    .setContext(this)
                    .build().call();
        }
        setHeadStyle(1);//去掉头部
    }

    private void autoLogin() {
        // On failure a dialog is shown; dismissing it opens the login screen and finishes this
        // activity. On success the main map loop is restarted, just as in the manual-login branch.
        CC.obtainBuilder("component_user").setActionName("user_login_without_interface_return").build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (!result.isSuccess()) {//返回失败关闭当前页面，跳转到登陆
                    DialogSimple dialogSimple = new DialogSimple(MainActivity.this);
                    dialogSimple.setMessage(R.string.user_check_error).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            CC.obtainBuilder("component_user").setActionName("user_open_login").build().call();
                            MainActivity.this.finish();
                        }
                    }).show();

                } else {
                    //已经完成登录验证，生成DynamicMap的对象，同步一些用户和登录后任务
                    CC.obtainBuilder("component_dynamic_main_map").setActionName("dynamic_main_map_restart_loop").build().call();
                }
            }
        });
    }

    private void initView() {
        mVp_content = (ViewPager) findViewById(R.id.vp_content);
        // Keeps pages within three of the current one alive, so their fragments are not destroyed
        // while swiping.
        mVp_content.setOffscreenPageLimit(3);
        TabLayout tl_tab = (TabLayout) findViewById(R.id.tl_tab);
        tl_tab.setupWithViewPager(mVp_content);

        mIvTipsTop = (ImageView) findViewById(R.id.iv_tips_top);
        mIvTipsBottom = (ImageView) findViewById(R.id.iv_tips_bottom);

        //初始化主页的adapter
        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), UserUtil.isAgent(mUser), mUser.IndexType);
        mVp_content.setAdapter(mPagerAdapter);

        //初始化自定义布局
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tl_tab.getTabAt(i);
            if (tab == null) {
                continue;
            }
            //给Tab按顺序填充动态获取的主页标题
            tab.setCustomView(R.layout.item_tab_layout_custom);
            TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tv_menu_item);
            ImageView iv = (ImageView) tab.getCustomView().findViewById(R.id.iv_icon);
            String menuName = "";
            // Non-agents get an index shifted by one, so their tab 0 is labeled as location. For
            // example, a non-agent's tab 1 falls into case 2 (messages), while an agent's message
            // tab is index 2.
            int positionFix = UserUtil.isAgent(mUser) ? 0 : 1;//普通用户没有首页，标题从定位开始
            switch (i + positionFix) {
                case 0:
                    menuName = getResources().getString(R.string.title_home);
                    iv.setImageResource(R.drawable.selector_menu_home);
                    break;
                case 1:
                    menuName = getResources().getString(R.string.title_location);
                    iv.setImageResource(R.drawable.selector_menu_location);
                    break;
                case 2:
                    menuName = getResources().getString(R.string.title_msg);
                    // mTvNewMsg is assigned only for the message tab, and both the badge code and
                    // MsgDC rely on it.
                    mTvNewMsg = (TextView) tab.getCustomView().findViewById(R.id.tv_new_msg);
                    iv.setImageResource(R.drawable.selector_menu_msg);
                    break;
                case 3:
                    menuName = getResources().getString(R.string.title_mine);
                    iv.setImageResource(R.drawable.selector_menu_me);
                    break;
            }
            tv.setText(menuName);
        }
        //tab的选中监听
        tl_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabPostion = tab.getPosition();
                //清除消息数量
                if (tab.getPosition() == (UserUtil.isAgent(mUser) ? 1 : 0) + 1) {
                    mTvNewMsg.setVisibility(View.GONE);
                }
                // Agents see the tips when they first select the location tab at index 1;
                // non-agents see them at startup.
                if (selectedTabPostion == 1) {
                    if (UserUtil.isAgent(mUser)) showTips();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        if (!UserUtil.isAgent(mUser))
            showTips();//显示tips
        // Per-user key built from UserId; counts over 99 are shown as "99+", so 150 becomes " 99+
        // ".
        int nNewAlarmNum = SPUtil.getInt((mUser.UserId + "new_alarm_count"), 0);
        if (nNewAlarmNum > 0) {
            mTvNewMsg.setVisibility(View.VISIBLE);
            mTvNewMsg.setText(" " + (nNewAlarmNum > 99 ? "99+" : nNewAlarmNum) + " ");
        }
    }

    public void changeCurrentPage2Location(final Device device) {
        // Switches to page index 1, then 201 ms later casts the adapter's currentFragment to
        // LocationFragment and hands it the device. This relies on currentFragment pointing at the
        // location page by the time the runnable runs.
        mVp_content.setCurrentItem(1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LocationFragment fragment = ((LocationFragment) mPagerAdapter.currentFragment);
                fragment.changeDevice(device, true);
            }
        }, 201);
    }

    /** 首次使用的提示层（tips_first_show 为真时）：显示第一步的上下两张图，点击由 tipsClick 逐步翻过 */
    private void showTips() {
        // Defaults to true, so the tips keep appearing until step 2 of tipsClick stores false.
        if (!SPUtil.getBoolean("tips_first_show", true)) {
            return;
        }
        mIvTipsTop.setImageResource(R.mipmap.iv_tips_for_once1);
        mIvTipsBottom.setImageResource(R.mipmap.iv_tips_for_once1_bottom);
        mIvTipsTop.setVisibility(View.VISIBLE);
        mIvTipsBottom.setVisibility(View.VISIBLE);
        mIvTipsTop.setOnClickListener(tipsClick);
        mIvTipsBottom.setOnClickListener(tipsClick);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        _exit();

    }

    private long mExitTime;
    private boolean exit = false;

    /**
     * 点击退出,连续点击两次才可以退出
     */
    private void _exit() {
        // The first press records the time and shows a toast; a second press within 2000 ms
        // performs the normal back and marks exit. Presses at 0 and 1500 ms exit, while presses at
        // 0 and 2500 ms only toast twice.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastHelper.showToast(getResources().getString(R.string.toast_press_again_will_quit));
            mExitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
            exit = true;
        }
    }

    @Override
    protected void onDestroy() {
        CC.unregisterComponent(mDynamicComponent);
        LogUtil.e("销毁 " + getLocalClassName());
        super.onDestroy();
        // The process is killed only after a double-press exit; any other destroy leaves it
        // running.
        if (exit) {//主动退出才杀死进程
            exit = false;
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public class MsgDC implements IDynamicComponent, IMainThread {

        @Override
        public boolean onCall(CC cc) {
            // Handles one action: it reloads the stored count and shows the badge only when the
            // count is positive and the message tab is not selected. It always sends a success
            // result immediately and then returns false, since no result is still pending.
            String actionName = cc.getActionName();
            switch (actionName) {
                case "dynamic_main_msg_receive_msg_count":
                    int nNewAlarmNum = SPUtil.getInt((mUser.UserId + "new_alarm_count"), 0);
                    LogUtil.e("新告警数量 " + nNewAlarmNum);
                    if (nNewAlarmNum > 0 && ((UserUtil.isAgent(mUser) && selectedTabPostion != 2) || (!UserUtil.isAgent(mUser) && selectedTabPostion != 1))) {
                        mTvNewMsg.setVisibility(View.VISIBLE);
                        mTvNewMsg.setText(" " + (nNewAlarmNum > 99 ? "99+" : nNewAlarmNum) + " ");
                    }
                    break;
            }
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
            // Every action runs on the main thread, because onCall updates the badge view.
            return true;
        }

        @Override
        public String getName() {
            // Name under which other components reach this dynamic component.
            return "component_dynamic_main_msg";
        }
    }
}
