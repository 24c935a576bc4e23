/*
 * Exposes the message module through component calls: onCall dispatches on the action name to hand
 * out a message fragment, start or stop message delivery, or open the device-message and
 * message-setting screens. Starting delivery asks the user component for the current user, then
 * either runs a polling service for agents or initializes the push SDK for everyone else. The
 * serviceIntent field remembers which path ran, and the stop action relies on it. Stopping push
 * also unbinds this client on the server through undoGetui. Every action ends with a success
 * result, and the fragment action sends its own result carrying the fragment.
 */
package cn.zalvotec.msg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.UserUtil;
import cn.zalvotec.base.widget.dialog.DialogSimple;
import cn.zalvotec.msg.data.remote.BindGetuiRequest;
import cn.zalvotec.msg.service.AlarmPollingService;
import cn.zalvotec.msg.service.GeTuiPushService;
import cn.zalvotec.msg.service.GeTuiReceiveIntentService;
import cn.zalvotec.msg.ui.DeviceMsgActivity;
import cn.zalvotec.msg.ui.MessageSettingActivity;
import cn.zalvotec.msg.ui.MsgFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ComponentMsg implements IComponent {
    /**
     * Non-null only while the polling service started here is running; msg_stop_msg_service treats
     * null as meaning the push path was used.
     */
    Intent serviceIntent;

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        String actionName = cc.getActionName();
        switch (actionName){
            case "get_message_fragment":
                // The fragment result is sent here and the method returns at once, so the generic
                // success result at the end is not sent for this action.
                MsgFragment fragment=  new MsgFragment();
                fragment.setType(cc.getParamItem("user_key_main_fragment_type",0));
                CC.sendCCResult(cc.getCallId(), CCResult.success("msg_key_msg_fragment", fragment));
                return false;
            case "msg_start_msg_service":
                // The check only shows a dialog and does not wait for it, so delivery starts
                // whether or not notifications are enabled.
                checkNotify(context);
                User user= (User) CC.obtainBuilder("component_user").setActionName("user_get_user")
                        .build().call().getDataItem("user_key_user");
                // Without a current user nothing is started, and serviceIntent keeps its previous
                // value.
                if(user==null)break;
                if(UserUtil.isAgent(user)){
                    LogUtil.e("启动轮询 "+user.AccountType);
                    serviceIntent = new Intent(context.getApplicationContext(), AlarmPollingService.class);
                    context.getApplicationContext().startService(serviceIntent);
                }else {
                    LogUtil.e("启动个推 "+user.AccountType);
                    PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), GeTuiReceiveIntentService.class);
                    PushManager.getInstance().initialize(context.getApplicationContext(), GeTuiPushService.class);
                }
                break;
            case "msg_stop_msg_service":
                // A stop with no matching polling start, including a stop when nothing was
                // started, takes the push branch.
                if(serviceIntent==null) {
                    LogUtil.e("停止个推服务");
                    PushManager.getInstance().stopService(context.getApplicationContext());
                    undoGetui();
                }else {
                    LogUtil.e("停止消息轮询");
                    context.stopService(serviceIntent);
                    // Cleared so that a later stop goes to the push branch instead of stopping the
                    // same intent again.
                    serviceIntent=null;
                }
                break;
            case "msg_open_device_msg":
                Device device= (Device) cc.getParamItem("msg_key_selected_device");
                Intent intent = new Intent(context, DeviceMsgActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//非Activity上下文启动需要新任务栈
                intent.putExtra("msg_key_selected_device",device);
                context.startActivity(intent);
                break;
            case "msg_open_device_msg_set":
                intent = new Intent(context, MessageSettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//非Activity上下文启动需要新任务栈
                context.startActivity(intent);
                break;
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    /**
     * Shows a dialog only when the app's notifications are disabled. The negative button just
     * shows a tip, and the positive button opens system settings.
     */
    public void checkNotify(Context context){
        boolean enable= NotificationManagerCompat.from(context).areNotificationsEnabled();
        if(!enable){//去开启通知通道
            DialogSimple dialog=new DialogSimple(context);
            dialog.setTitle(R.string.notify_permission)
                    .setMessage(R.string.msg_permission_alert)
                    .setNegativeButton(null, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            ToastHelper.showToast(context.getString(R.string.msg_permission_tip));
                        }
                    }).setPositiveButton(null, new DialogSimple.OnClickListener() {
                @Override
                public void onClick() {
                    // The app notification settings screen is tried first; if starting it throws,
                    // the app details settings screen is opened instead.
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                        intent.putExtra("android.provider.extra.CHANNEL_ID", context.getApplicationInfo().uid);
                        intent.putExtra("app_package", context.getPackageName());
                        intent.putExtra("app_uid", context.getApplicationInfo().uid);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);
                    }
                }
            }).setCanceledOnTouchOutside(false).show();
        }
    }

    @SuppressLint("CheckResult")
    private void undoGetui() {
        // The stored push client id identifies what to unbind; an empty value means nothing is
        // bound, so no request is sent.
        String clientId=SPUtil.getString("clientID","");
        if(clientId.isEmpty())return;
        User user= (User) CC.obtainBuilder("component_user").setActionName("user_get_user")
                .build().call().getDataItem("user_key_user");
        if(user==null)return;
        BindGetuiRequest request = new BindGetuiRequest();
        Map<String, String> map = new HashMap<>();
        map.put("UserId", user.UserId +"");// 用户id
        map.put("ClientId",clientId);//客户端
        map.put("PushToken", "close");// 个推token
        map.put("Account", user.UserAccount);// 用户账户
        request.addParams(map);
        request.request().subscribeOn(Schedulers.computation()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String json) throws Exception {
                BaseModel baseModel=new Gson().fromJson(json,BaseModel.class);
                // A non-success code triggers one more attempt. Because bindOnece is only ever
                // cleared, at most one retry happens over this component's lifetime, and later
                // non-success codes fall through both branches.
                if(baseModel.Code!=1&&bindOnece){
                    bindOnece=false;
                    undoGetui();
                    LogUtil.e("个推解绑失败");
                }else if(baseModel.Code==1){
                    LogUtil.e("个推解绑成功");
                    // Clearing the stored id on success makes later stop calls skip the request.
                    SPUtil.putString("clientID","");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                // Request errors are only logged and do not touch the retry flag.
                LogUtil.e(e.getMessage());
            }
        });
    }
    /**
     * Guards the single retry in undoGetui; it starts true and is never set back.
     */
    private boolean bindOnece=true;
    @Override
    public String getName() {
        // Callers reach this component under this name, the same way this class reaches
        // component_user.
        return "component_msg";
    }
}
