/*
 * Answers the component_update call. For the action update_check_and_update, onCall starts
 * checkVersion and replies success at once. checkVersion posts the package name, parses the reply
 * into a VersBean and compares its VerNo with the installed versionName using compare, which
 * splits both on dots. A newer version opens UpdateActivity with the bean; any other outcome shows
 * a toast only when the check is manual.
 */
package cn.zalvotec.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.VersBean;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.update.ui.UpdateActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 版本更新：update_check_and_update 向服务器查询最新版本，比本应用新时打开 UpdateActivity。
 * update_key_auto_check 为 true（自动检查）时，已是最新版本或查询失败都不提示。
 * 查询在后台进行，调用立即返回成功。
 */
public class ComponentUpdate implements IComponent {

    @Override
    public String getName() {
        return "component_update";
    }

    @Override
    public boolean onCall(CC cc) {
        // Any other action name is still answered with success, and nothing else happens.
        if ("update_check_and_update".equals(cc.getActionName())) {
            // update_key_auto_check defaults to false, so a call without it counts as a manual
            // check and shows every outcome.
            checkVersion(cc.getContext(), cc.getParamItem("update_key_auto_check", false));
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // False means no asynchronous result follows; the success sent just above is the reply.
        return false;
    }

    @SuppressLint("CheckResult")
    private void checkVersion(final Context context, final boolean autoCheck) {
        // The anonymous StringRequest supplies only the description and the path, and the reply
        // stays raw text.
        StringRequest request = new StringRequest() {
            @Override
            protected String getRequestDiscribe() {
                return "10.1 获取最新版本";
            }

            @Override
            public String getUrl() {
                return "AppService/v1.0/App/GetNewestVersion";
            }
        };
        request.addParams("PackageName", context.getPackageName());
        // The request runs on the computation scheduler and the reply is handled on the main
        // thread, where the toast and startActivity happen.
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        BaseModel<VersBean> model = new Gson().fromJson(s, new TypeToken<BaseModel<VersBean>>() {
                        }.getType());
                        // Code 1 with data and a strictly newer VerNo opens the update screen; an
                        // equal version falls through to the messages.
                        if (model.Code == 1 && model.Data != null && compare(model.Data.VerNo, appVersion(context)) > 0) {
                            Intent intent = new Intent(context, UpdateActivity.class);
                            intent.putExtra("update_bean", model.Data);
                            // A context that is not an activity, such as the application context,
                            // needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                            if (!(context instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        } else if (!autoCheck) {
                            // Code 1 gets here when Data is missing or not newer, and shows the
                            // up-to-date text; any other code shows the server's Message.
                            ToastHelper.showToast(model.Code == 1 ? context.getString(R.string.update_newest) : model.Message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e("检查更新失败:" + throwable.getMessage());
                        // Failures are always logged but shown only for manual checks.
                        if (!autoCheck) {
                            ToastHelper.showToast(context.getString(R.string.update_check_failed));
                        }
                    }
                });
    }

    /**
     * Falls back to 0 if the package is not found, so any positive server version counts as newer;
     * for example, compare of 1.0 and 0 gives 1.
     */
    private static String appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /** 按点分的数字逐段比较版本号，例如 1.10 比 1.9 新；非数字段按 0 计 */
    static int compare(String a, String b) {
        // A null version is treated as empty, and its single empty part parses to 0.
        String[] x = (a == null ? "" : a).split("\\."), y = (b == null ? "" : b).split("\\.");
        // The shorter version is padded with zeros, so 1.2 and 1.2.0 compare equal and 1.2.1 beats
        // 1.2 at the third part.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            // Each part is trimmed and then parsed; for example, 1.2b gives parts 1 and 0, so it
            // compares equal to 1.0.
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
