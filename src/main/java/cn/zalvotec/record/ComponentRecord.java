/*
 * Component for the CC routing framework named component_record. Its one action starts
 * RecordActivity with the selected Device passed on as an extra, and every call is answered with
 * success at once.
 */
package cn.zalvotec.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.record.ui.RecordActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * 录音模块：recode_open_recode 打开设备（map_key_selected_device）的录音列表
 */
public class ComponentRecord implements IComponent {

    @Override
    public String getName() {
        return "component_record";
    }

    @Override
    public boolean onCall(CC cc) {
        if ("recode_open_recode".equals(cc.getActionName())) {
            Context context = cc.getContext();
            Intent intent = new Intent(context, RecordActivity.class);
            intent.putExtra("map_key_selected_device", cc.<Device>getParamItem("map_key_selected_device"));
            // A context that is not an Activity has no task to start into, so
            // FLAG_ACTIVITY_NEW_TASK is needed.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // False tells CC the result was already sent synchronously; unknown actions get success
        // too.
        return false;
    }
}
