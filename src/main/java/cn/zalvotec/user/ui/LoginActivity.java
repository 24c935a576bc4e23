/*
 * Acts as the start screen: a saved login skips the form, and otherwise the entered account and
 * password are sent to the server. onCreate either hands the saved User to openMain or shows the
 * form, and onClick checks the input before login sends the request, possibly retrying on another
 * server. loginSuccess writes the user to the shared statics, the preferences and the local
 * account table before calling openMain. openMain finishes this activity every time, so it is not
 * kept on the back stack.
 */
package cn.zalvotec.user.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.login.LoginUserManager;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.RequestT;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.Tools;
import cn.zalvotec.user.ComponentUser;
import cn.zalvotec.user.R;
import cn.zalvotec.user.data.local.UserDatabase;
import cn.zalvotec.user.data.local.entiry.UserBean;
import cn.zalvotec.user.data.remote.LoginRequest;

import com.billy.cc.core.component.CC;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 登录界面（启动页）：已保存登录信息时直接进入主界面
 */
public class LoginActivity extends BaseActivity {

    private EditText mEtAccount;
    private EditText mEtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-empty user JSON under auto_login_key, written by loginSuccess, means a previous
        // login. The form is then never inflated, so the EditText fields stay null.
        String autoLoginJson = SPUtil.getString("auto_login_key", "");
        if (!TextUtils.isEmpty(autoLoginJson)) {
            openMain(new Gson().fromJson(autoLoginJson, User.class), true);
            return;
        }
        setContentView(R.layout.activity_login);
        mEtAccount = findViewById(R.id.et_account);
        mEtPassword = findViewById(R.id.et_password);
        addListener(R.id.btn_login);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            // The account is trimmed but the password is not, so spaces in a password are kept.
            String account = mEtAccount.getText().toString().trim();
            String password = mEtPassword.getText().toString();
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                ToastHelper.showToast(getString(R.string.login_input_empty));
                return;
            }
            // The dialog stays up until a reply or an error arrives, and a server switch keeps it
            // shown across the retry.
            mLoadingDialog.show();
            login(account, password);
        }
    }

    @SuppressLint("CheckResult")
    private void login(final String account, final String password) {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.addParams("UserAccount", account);
        // Only the MD5 digest of the password is sent, not the typed text.
        loginRequest.addParams("UserPower", Md5Util.encode(password));
        loginRequest.addParams("LoginType", "1");
        loginRequest.addParams("ClientMac", Tools.getMyUUID(this));
        loginRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<User>>() {
                    @Override
                    public void accept(BaseModel<User> model) throws Exception {
                        // Success needs both Code 1 and a non-null Data; anything else shows the
                        // server's Message.
                        if (model.Code == 1 && model.Data != null) {
                            String apiDomain = model.Data.ApiDomain;
                            // The compare ignores case. On a mismatch the domain is saved under
                            // qipa_url, which App reads at the next start, the request layer is
                            // pointed at it, and the same credentials are sent again. Retrying
                            // stops only when a reply's ApiDomain is empty or equals
                            // RequestT.sBaseUrl.
                            if (!TextUtils.isEmpty(apiDomain) && !RequestT.sBaseUrl.equalsIgnoreCase(apiDomain)) {
                                //账号属于另一台服务器，切换后重新登录
                                SPUtil.putString("qipa_url", apiDomain);
                                RequestT.init(apiDomain, LoginActivity.this);
                                login(account, password);
                                return;
                            }
                            // The digest, not the typed password, is kept on the User, and the
                            // local table stores that digest.
                            model.Data.password = Md5Util.encode(password);
                            loginSuccess(model.Data);
                        } else {
                            mLoadingDialog.dismiss();
                            ToastHelper.showToast(model.Message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any request or parse failure lands here, and only the message is logged.
                        LogUtil.e("登录异常:" + throwable.getMessage());
                        mLoadingDialog.dismiss();
                        ToastHelper.showToast(getString(R.string.login_network_error));
                    }
                });
    }

    /**
     * The in-memory user and token are set first, then the preferences that let the next start
     * skip the form, then LoginUserManager, and finally the local account list.
     */
    private void loginSuccess(User data) {
        mLoadingDialog.dismiss();
        ComponentUser.sUser = data;
        SPUtil.putString("auto_login_key", new Gson().toJson(data));
        SPUtil.putString("key_token", data.Token);
        User.sToken = data.Token;
        LoginUserManager.refreshLoginUser(data);
        // The account is lower-cased, so accounts that differ only in case share one row. UserId
        // is turned into text by concatenating an empty string.
        UserDatabase.getInstance(this).insertUser(new UserBean(data.UserAccount.toLowerCase(), data.password,
                data.UserId + "", data.AccountType));
        openMain(data, false);
    }

    /**
     * Opens the main screen through component_app by name; autoLogin tells it whether the form was
     * skipped.
     */
    private void openMain(User user, boolean autoLogin) {
        CC.obtainBuilder("component_app")
                .setActionName("app_open_main")
                .setContext(this)
                .addParam("user_key_user", user)
                .addParam("is_auto_login", autoLogin)
                .build()
                .call();
        finish();
    }
}
