/*
 * Handles the order_send_command action. The JSON in order_key_command_json becomes the request
 * body. The call is answered with the status Data when Code is 1 and Data is non-null; otherwise
 * it gets an error with the server or exception message. Any other action is answered with success
 * at once.
 */
package cn.zalvotec.order;

import android.annotation.SuppressLint;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.order.data.remote.SendCommandRequest;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 指令组件：向设备下发指令 {"IMEI","CmdCode","SendQualityLevel","ParamVals"}，
 * 结果 order_key_send_result 为平台返回的下发状态（3：设备已响应）
 */
public class ComponentOrder implements IComponent {

    @Override
    public String getName() {
        return "component_order";
    }

    @Override
    public boolean onCall(CC cc) {
        if ("order_send_command".equals(cc.getActionName())) {
            sendCommand(cc);
            // Returning true means the result is sent later from the request callbacks. The other
            // branch has already sent it and returns false.
            return true;
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @SuppressLint("CheckResult")
    private void sendCommand(final CC cc) {
        SendCommandRequest request = new SendCommandRequest();
        request.addJsonParam(cc.<String>getParamItem("order_key_command_json"));
        request.request()
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel<Integer>>() {
                    @Override
                    public void accept(BaseModel<Integer> model) throws Exception {
                        if (model.Code == 1 && model.Data != null) {
                            CC.sendCCResult(cc.getCallId(), CCResult.success("order_key_send_result", model.Data));
                        } else {
                            CC.sendCCResult(cc.getCallId(), CCResult.error(model.Message));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e("指令下发异常:" + throwable.getMessage());
                        CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                    }
                });
    }
}
