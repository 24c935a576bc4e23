/*
 * Shows the signed-in account with buttons for checking updates and logging out, either as a tab
 * or as a screen of its own. The host calls setType before the view is made, and onCreateView
 * reads it once to show or hide the back button. showUser fills the account fields both at
 * creation and whenever refreshLoginUser reports a new user. Updates and logout are reached
 * through CC components by name rather than by direct calls.
 */
package cn.zalvotec.user.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.user.R;

import com.billy.cc.core.component.CC;

/**
 * “我的”页面：当前账号和退出登录。type 0 为主页的标签页，其他为单独界面（显示返回键）
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {

    private int mType;
    private TextView mTvAccount;
    private TextView mTvName;

    /**
     * Must be called before onCreateView; changing it later does not update the back button.
     */
    public void setType(int type) {
        mType = type;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_main, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.title_mine);
        View back = view.findViewById(R.id.rl_return);
        back.setVisibility(mType == 0 ? View.GONE : View.VISIBLE);
        back.setOnClickListener(this);
        view.findViewById(R.id.btn_logout).setOnClickListener(this);
        view.findViewById(R.id.btn_check_update).setOnClickListener(this);
        mTvAccount = view.findViewById(R.id.tv_account);
        mTvName = view.findViewById(R.id.tv_user_name);
        showUser();
        return view;
    }

    private void showUser() {
        // mTvAccount is null until onCreateView, so a refresh before then is skipped and the user
        // is shown once the view is built. mUser comes from BaseFragment.
        if (mTvAccount != null && mUser != null) {
            mTvAccount.setText(mUser.UserAccount);
            mTvName.setText(mUser.UserName);
        }
    }

    @Override
    public void refreshLoginUser(User user) {
        super.refreshLoginUser(user);
        showUser();
    }

    @Override
    public void onClick(View v) {
        // The update check returns early, so the host activity stays open.
        if (v.getId() == R.id.btn_check_update) {
            CC.obtainBuilder("component_update")
                    .setActionName("update_check_and_update")
                    .setContext(getActivity())
                    .build()
                    .call();
            return;
        }
        if (v.getId() == R.id.btn_logout) {
            CC.obtainBuilder("component_user")
                    .setActionName("user_logout")
                    .setContext(getActivity())
                    .build()
                    .call();
        }
        // Reached by both the logout button and the back button, so either one finishes the host
        // activity. Logout does so right after asking component_user to log out.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
