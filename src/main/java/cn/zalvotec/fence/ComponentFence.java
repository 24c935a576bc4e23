/*
 * Answers calls to the component_fence component. onCall reads the device from the call parameters
 * and switches on the action name. fence_get_fence_by_terid fetches the fence and replies later
 * from a callback. fence_open_fence_list starts FenceActivity with the device, and any other
 * action gets a plain success right away. onCall returns true only in the branch that sends its
 * result later.
 */
package cn.zalvotec.fence;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.FenceBean;
import cn.zalvotec.fence.data.FenceRepository;
import cn.zalvotec.fence.ui.FenceActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

import io.reactivex.functions.Consumer;

/**
 * 围栏模块的组件：设备的围栏、打开设备的围栏页面
 */
public class ComponentFence implements IComponent {

    @Override
    public String getName() {
        return "component_fence";
    }

    @Override
    public boolean onCall(final CC cc) {
        final Device device = cc.getParamItem("map_key_selected_device");
        switch (cc.getActionName()) {
            case "fence_get_fence_by_terid":// 结果 map_key_selected_device 带着设备的围栏 deviceFence（没有围栏时为空）
                // The request runs on the io scheduler set by FenceRepository. Each of the two
                // callbacks sends exactly one result, keyed by this call's id.
                new FenceRepository().getFence(device.II).subscribe(new Consumer<BaseModel<FenceBean>>() {
                    @Override
                    public void accept(BaseModel<FenceBean> model) {
                        // Any reply code other than 1 becomes a CC error carrying the server's
                        // message.
                        if (model.Code != 1) {
                            CC.sendCCResult(cc.getCallId(), CCResult.error(model.Message));
                            return;
                        }
                        // The result is a new Device built from the IMEI with deviceFence set, so
                        // callers read the fence from it rather than from the device they sent.
                        Device result = new Device(device.II);
                        result.deviceFence = model.Data;
                        CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_selected_device", result));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                    }
                });
                return true;
            case "fence_open_fence_list":
                Context context = cc.getContext();
                Intent intent = new Intent(context, FenceActivity.class).putExtra("map_key_selected_device", device);
                // A context that is not an Activity has no task to join, so starting an activity
                // from it needs FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                break;
            default:
                break;
        }
        // The synchronous branches reply here immediately.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
