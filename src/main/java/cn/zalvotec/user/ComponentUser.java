/*
 * Serves user-related actions to other modules over the CC component bus under the name
 * "component_user", switching on the action name in onCall. The current user is cached in the
 * static sUser, with a fallback to the JSON stored under "auto_login_key" in SPUtil. Login, logout
 * and open-login keep that entry, "key_token" and User.sToken in step. Silent login replies later
 * from its RxJava callbacks, so onCall returns true for it and false for every other action. That
 * login may switch the request base URL to a domain the server returns and retry itself; on
 * success it saves the account in the local UserDatabase.
 */
package cn.zalvotec.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.login.LoginUserManager;
import cn.zalvotec.base.network.RequestT;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.Tools;
import cn.zalvotec.user.data.local.UserDatabase;
import cn.zalvotec.user.data.local.entiry.UserBean;
import cn.zalvotec.user.data.remote.LoginOutRequest;
import cn.zalvotec.user.data.remote.LoginRequest;
import cn.zalvotec.user.ui.LoginActivity;
import cn.zalvotec.user.ui.MainFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//模块内部的Component角色
public class ComponentUser implements IComponent {

    /**
     * Context of the most recent call; loginWithoutInterface uses it to get the device UUID.
     */
    private Context ccContext;
    private Gson mGson;
    /**
     * Static cache of the logged-in user shared by all actions; null after logout or open-login
     * until reloaded from storage.
     */
    public static User sUser;

    @Override
    public String getName() {
        return "component_user";
    }

    @Override
    public boolean onCall(CC cc) {
        ccContext = cc.getContext();
        if (mGson == null) {
            mGson = new Gson();
        }
        switch (cc.getActionName()) {
            case "user_get_main_fragment":
                MainFragment mainFragment = new MainFragment();
                // The fragment type comes from the caller, defaulting to 0, and the fragment is
                // returned under "user_key_main_fragment".
                mainFragment.setType(cc.getParamItem("user_key_main_fragment_type", 0));
                CC.sendCCResult(cc.getCallId(), CCResult.success("user_key_main_fragment", mainFragment));
                return false;
            case "user_logout"://退出登录
                //通知消息组件停止消息服务
                CC.obtainBuilder("component_msg")
                        .setActionName("msg_stop_msg_service")
                        .build()
                        .call();
                // After these are cleared, a later "user_get_user" gets an empty User and a silent
                // login replies with an error.
                SPUtil.putString("auto_login_key", "");
                SPUtil.putString("key_token", "");
                User.sToken = "";
                NotificationManager notificationManager = (NotificationManager) cc.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                // The server logout runs unless the caller passes notdialog=false; it must run
                // before sUser is cleared because loginOutMethod reads sUser.Token.
                if (cc.getParamItem("notdialog", true)) {
                    loginOutMethod();
                }
                sUser = null;
                openLogin(cc);
                break;
            case "user_get_user":
                // Reloads when nothing is cached or AgentId is 0; with an empty stored string Gson
                // yields null, which is replaced by a new User, so callers never receive null.
                if (sUser == null || sUser.AgentId == 0) {
                    String autoLoginJson = SPUtil.getString("auto_login_key", "");
                    sUser = mGson.fromJson(autoLoginJson, User.class);
                }
                if (sUser == null) {
                    sUser = new User();
                }
                CC.sendCCResult(cc.getCallId(), CCResult.success("user_key_user", sUser));
                return false;
            case "user_login_without_interface_return":
                loginWithoutInterface(cc);
                // Returning true tells CC the reply comes later from loginWithoutInterface's
                // callbacks.
                return true;
            case "user_open_login":
                sUser = null;
                SPUtil.putString("auto_login_key", "");
                openLogin(cc);
                break;

            case "user_get_login_users":
                List<UserBean> userBeans = UserDatabase.getInstance(cc.getContext()).getUsers();
                //本地保存的其他登录用户
                List<User> otherUsers = new ArrayList<>();
                // Unlike "user_get_user", only a null cache triggers a reload here.
                if (sUser == null) {
                    String autoLoginJson = SPUtil.getString("auto_login_key", "");
                    sUser = mGson.fromJson(autoLoginJson, User.class);
                }
                for (UserBean userBean : userBeans) {
                    // Leaves out the saved account matching the current user, ignoring case; with
                    // no current user every saved account is returned.
                    if (sUser != null && userBean.account.equalsIgnoreCase(sUser.UserAccount)) {
                        continue;
                    }
                    otherUsers.add(new User(userBean.account, userBean.password));
                }
                CC.sendCCResult(cc.getCallId(), CCResult.success("user_key_users", otherUsers));
                return false;
            default:
                break;
        }

        // Logout, open-login and unknown action names all end here with an empty success reply.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @SuppressLint("CheckResult")
    private void loginOutMethod() {
        LoginOutRequest mLoginOutRequest = new LoginOutRequest();
        // The logout request's result and any error are both discarded.
        mLoginOutRequest.addParams("Token", sUser.Token);
        mLoginOutRequest.request()
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String model) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    private void openLogin(CC cc) {
        Context context = cc.getContext();
        Intent intent = new Intent(context, LoginActivity.class);
        // A non-activity context can only start an activity in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Set when a silent login request starts and cleared in both callbacks; a call made meanwhile
     * gets an error reply at once.
     */
    boolean isRequestting = false;

    @SuppressLint("CheckResult")
    private void loginWithoutInterface(final CC cc) {//无界面登录 非主动点击进入
        if (isRequestting) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("请求中"));
            return;
        }
        String autoLoginJson = SPUtil.getString("auto_login_key", "");
        if (TextUtils.isEmpty(autoLoginJson)) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("用户信息为空"));
            return;
        }
        final User savedUser = mGson.fromJson(autoLoginJson, User.class);
        Map<String, String> params = new HashMap<>();
        params.put("UserAccount", savedUser.UserAccount);
        params.put("UserPower", savedUser.password);
        params.put("LoginType", "2");
        params.put("ClientMac", Tools.getMyUUID(ccContext));
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.addParams(params);
        isRequestting = true;
        loginRequest.request()
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<BaseModel<User>>() {
                    @Override
                    public void accept(final BaseModel<User> model) throws Exception {
                        // Cleared before the domain check so the recursive retry below is not
                        // rejected as already running.
                        isRequestting = false;
                        if (model.Code == 1 && model.Data != null) {
                            if (model.Data.ApiDomain == null || model.Data.ApiDomain.isEmpty()) {
                                // The response user replaces the saved one, so the stored password
                                // is copied in for the next silent login.
                                model.Data.password = savedUser.password;
                                loginSuccess(model.Data, cc);
                            } else {
                                // A differing domain (compared ignoring case) is stored as
                                // "qipa_url", RequestT is reinitialised with it, and login is
                                // retried with the same cc; the retry replies once the domains
                                // match.
                                if (!RequestT.sBaseUrl.equalsIgnoreCase(model.Data.ApiDomain)) {
                                    SPUtil.putString("qipa_url", model.Data.ApiDomain);
                                    RequestT.init(model.Data.ApiDomain, cc.getContext());
                                    loginWithoutInterface(cc);
                                } else {
                                    model.Data.password = savedUser.password;
                                    loginSuccess(model.Data, cc);
                                }
                            }
                        } else {
                            LogUtil.e("无界面登录失败:" + model.Message);
                            // A server rejection clears the saved login, so later silent logins
                            // fail until the user logs in again.
                            SPUtil.putString("auto_login_key", "");
                            CC.sendCCResult(cc.getCallId(), CCResult.error(model.Message));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isRequestting = false;
                        LogUtil.e("无界面登录异常:" + throwable.getMessage());
                        // Network errors reply with success and keep the saved login, unlike
                        // server rejections, so a later call can retry.
                        CC.sendCCResult(cc.getCallId(), CCResult.success());
                    }
                });
    }

    private void loginSuccess(User data, CC cc) {
        sUser = data;
        LogUtil.e("无界面登录成功,刷新登录信息：" + data.UserAccount);
        // The stored JSON includes the password, which the next silent login sends again.
        SPUtil.putString("auto_login_key", new Gson().toJson(data));
        LogUtil.e("存 Toaken");
        SPUtil.putString("key_token", data.Token);
        User.sToken = data.Token;
        LoginUserManager.refreshLoginUser(data);
        // The app's built-in test account is never added to the local account list.
        if (!"electrombiletest".equalsIgnoreCase(data.UserAccount)) {//APP内置测试账号，不存本地
            // The account is stored lower-cased; "user_get_login_users" compares it ignoring case
            // anyway.
            UserBean userBean = new UserBean(data.UserAccount.toLowerCase(), data.password, data.UserId + "", data.AccountType);
            UserDatabase.getInstance(cc.getContext()).insertUser(userBean);
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
    }

}
