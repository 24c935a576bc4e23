package cn.zalvotec.base.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.login.LoginUserManager;
import cn.zalvotec.base.widget.LoadingDialog;

/**
 * Fragment 基类：当前用户和加载框
 */
public abstract class BaseFragment extends Fragment implements LoginUserManager.LoginUserListener {

    protected User mUser;
    protected LoadingDialog mLoadingDialog;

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
}
