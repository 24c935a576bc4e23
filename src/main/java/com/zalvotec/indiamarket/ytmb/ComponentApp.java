/*
 * Serves the component_app name for other modules. app_open_main starts the main screen that fits
 * the logged-in user, and app_get_location_fragment returns a new LocationFragment. Unknown action
 * names still get an empty success result.
 */
package com.zalvotec.indiamarket.ytmb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.UserUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.zalvotec.indiamarket.ytmb.ui.LocationFragment;

/**
 * 主工程的组件：打开登录用户的主界面，提供定位页
 */
public class ComponentApp implements IComponent {

    @Override
    public String getName() {
        return "component_app";
    }

    @Override
    public boolean onCall(CC cc) {
        switch (cc.getActionName()) {
            case "app_open_main":
                openMain(cc);
                break;
            case "app_get_location_fragment":// 定位页，type 非 0 时为单独界面
                LocationFragment fragment = new LocationFragment();
                // The type defaults to 0 when the caller passes none. The fragment goes back in
                // the result under app_key_location_fragment, and the early return skips the empty
                // result below, so only one result is sent.
                fragment.setType(cc.getParamItem("user_key_main_fragment_type", 0));
                CC.sendCCResult(cc.getCallId(), CCResult.success("app_key_location_fragment", fragment));
                return false;
            default:
                break;
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    /** 设备账号(IMEI)：IndexType 1 为守护界面，否则为车卫士界面；其他账号为主页 */
    private void openMain(CC cc) {
        // Screens are named by class string, so this module needs no compile-time link to them. A
        // null user, or an account that UserUtil.isIMEI rejects, gets the general main screen.
        User user = cc.getParamItem("user_key_user");
        String screen = "com.zalvotec.indiamarket.ytmb.ui.MainActivity";
        if (user != null && UserUtil.isIMEI(user.UserAccount)) {
            screen = user.IndexType == 1 ? "cn.zalvotec.shouhu.ui.ShouHuMainActivity"
                    : "cn.zalvotec.qiweishi.ui.QiweishiMainActivity";
        }
        Context context = cc.getContext();
        Intent intent = new Intent().setClassName(context, screen);
        // Defaults to true when the caller omits the flag.
        intent.putExtra("is_auto_login", cc.getParamItem("is_auto_login", true));
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
