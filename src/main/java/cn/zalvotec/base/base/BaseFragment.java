/*
 * Fragment counterpart of BaseActivity. On attach it loads the user through BaseActivity.loadUser,
 * builds a loading dialog on the attaching context and registers for user changes, then
 * unregisters on detach. Polling uses this fragment's own Polling instance.
 */
package cn.zalvotec.base.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.login.LoginUserManager;
import cn.zalvotec.base.widget.LoadingDialog;

/**
 * Fragment 基类：当前用户、加载框、轮询、前后台状态
 */
public abstract class BaseFragment extends Fragment implements LoginUserManager.LoginUserListener {

    protected User mUser;
    protected LoadingDialog mLoadingDialog;

    private final Polling mPolling = new Polling();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mUser = BaseActivity.loadUser();
        mLoadingDialog = new LoadingDialog(context);
        LoginUserManager.register(this);
    }

    @Override
    public void onDetach() {
        LoginUserManager.unregister(this);
        super.onDetach();
    }

    @Override
    public void refreshLoginUser(User user) {
        mUser = user;
    }

    /** 取消之前的轮询，在主线程立即并每隔 period 毫秒执行 runnable */
    public void reStartPolling(Runnable runnable, long period) {
        mPolling.restart(runnable, period);
    }

    public void cancelPolling() {
        mPolling.cancel();
    }

    /** 应用是否在后台；宿主不是 BaseActivity 时看本页是否已 resume */
    public boolean isBackground() {
        FragmentActivity activity = getActivity();
        // Defers to the host's shared start counter when the host is a BaseActivity. With any
        // other host, a fragment that is not resumed counts as background.
        return activity instanceof BaseActivity ? ((BaseActivity) activity).isBackground() : !isResumed();
    }
}
