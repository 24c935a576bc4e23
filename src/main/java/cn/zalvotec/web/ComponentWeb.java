/*
 * Exposes WebActivity to other modules through CC. Both actions open it with the URL and title
 * taken from the call, and a success result is sent for every action name, known or not.
 */
package cn.zalvotec.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.web.ui.WebActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * 网页组件：web_show_url（web_key_url, web_key_title）和流量卡页面 web_show_liuliangka（web_key_url）
 */
public class ComponentWeb implements IComponent {

    @Override
    public String getName() {
        return "component_web";
    }

    @Override
    public boolean onCall(CC cc) {
        switch (cc.getActionName()) {
            case "web_show_url":
            case "web_show_liuliangka":
                Context context = cc.getContext();
                // Both actions build the same intent and differ only in which params the caller
                // supplies.
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("web_key_url", cc.<String>getParamItem("web_key_url"));
                intent.putExtra("web_key_title", cc.<String>getParamItem("web_key_title"));
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                break;
            default:
                break;
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // The result has already been sent above, so false is returned for every action.
        return false;
    }
}
