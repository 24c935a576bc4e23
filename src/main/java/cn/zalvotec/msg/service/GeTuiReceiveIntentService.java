/*
 * Receives callbacks from the GeTui push SDK. A new client id is stored and, if a user is logged
 * in, bound to that user on the server. A pass-through message is parsed as one Alarm and handed
 * to AlarmPollingService.receive together with the logged-in user. Both callbacks get the user
 * through the user component and stop there when it is null or its UserId is 0.
 */
package cn.zalvotec.msg.service;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.msg.data.local.Alarm;
import cn.zalvotec.msg.data.remote.BindGetuiRequest;

import com.billy.cc.core.component.CC;
import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;

import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 个推消息接收：ClientId 保存到 SP "clientID" 并绑定到当前用户；透传消息（告警 JSON）按新告警处理
 */
public class GeTuiReceiveIntentService extends GTIntentService {

    private static User loginUser() {
        return CC.obtainBuilder("component_user").setActionName("user_get_user")
                .build().call().getDataItem("user_key_user");
    }

    @SuppressLint("CheckResult")
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // Stored before the login check, so the id is kept even while no user is logged in.
        SPUtil.putString("clientID", clientid);
        User user = loginUser();
        if (user == null || user.UserId == 0) return;
        BindGetuiRequest request = new BindGetuiRequest();
        Map<String, String> map = new HashMap<>();
        map.put("UserId", user.UserId + "");
        map.put("ClientId", clientid);
        map.put("PushToken", clientid);
        map.put("Account", user.UserAccount);
        request.addParams(map);
        // The result is only logged, and a failed bind is not retried here.
        request.request().subscribeOn(Schedulers.computation())
                .subscribe(json -> LogUtil.e("个推绑定 " + json), e -> LogUtil.e(e.getMessage()));
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        User user = loginUser();
        if (user == null || user.UserId == 0) return;
        Alarm alarm = new Gson().fromJson(new String(msg.getPayload()), Alarm.class);
        AlarmPollingService.receive(context, user, Collections.singletonList(alarm));
    }
}
