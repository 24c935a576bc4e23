/*
 * CC component named component_statistics that opens one of three statistics screens by action
 * name, always on the main thread. Only the sign-situation action keeps the call open: it passes
 * the call id to SignSituationActivity and returns true, so that screen must send the result. The
 * other two actions are answered with success at once, and an unknown action gets an error result.
 */
package cn.zalvotec.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.statistics.ui.MileageStatisticsActivity;
import cn.zalvotec.statistics.ui.RunSituationActivity;
import cn.zalvotec.statistics.ui.SignSituationActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IMainThread;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计模块。statistics_open_sign_situation 打开体征情况（page_title、value_str、type），
 * 在体征情况页关闭时回复这次调用，选中的设备为 map_key_selected_device；
 * statistics_open_run_situation 打开运行情况，statistics_open_mileage_statistics 打开里程统计。
 */
public class ComponentStatistics implements IComponent, IMainThread {

    @Override
    public String getName() {
        return "component_statistics";
    }

    @Override
    public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
        // Every action starts an Activity, so all of them run on the main thread.
        return true;
    }

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        Intent intent;
        switch (cc.getActionName()) {
            case "statistics_open_sign_situation":
                // value_str defaults to an empty list and is copied into an ArrayList, since
                // putStringArrayListExtra takes only that type.
                List<String> values = cc.getParamItem("value_str", new ArrayList<String>());
                intent = new Intent(context, SignSituationActivity.class)
                        .putExtra("callId", cc.getCallId())
                        .putExtra("page_title", cc.<String>getParamItem("page_title"))
                        .putStringArrayListExtra("value_str", new ArrayList<>(values))
                        .putExtra("type", cc.getParamItem("type", 0));
                break;
            case "statistics_open_run_situation":
                intent = new Intent(context, RunSituationActivity.class);
                break;
            case "statistics_open_mileage_statistics":
                intent = new Intent(context, MileageStatisticsActivity.class);
                break;
            default:
                CC.sendCCResult(cc.getCallId(), CCResult.error("unknown action " + cc.getActionName()));
                return false;
        }
        // A context that is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK
        // is needed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Only the sign-situation intent carries callId, so true here tells CC the result comes
        // later from that screen.
        if (intent.hasExtra("callId")) {
            return true;
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
