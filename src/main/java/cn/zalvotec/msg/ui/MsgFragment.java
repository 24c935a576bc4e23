/*
 * Hosts the alarm, traffic card and notice lists in a ViewPager with tabs. It resets mUser's
 * stored new-alarm count to 0 whenever the page becomes visible. With type 0 it sits in the main
 * screen and hides the back button. Any other type shows the button, and pressing it finishes the
 * host activity.
 */
package cn.zalvotec.msg.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.adapter.MsgPagerAdapter;

/**
 * 消息页：告警、流量卡、公告三个列表。type 0 为主页的标签页，其他为单独界面（显示返回键）。
 * 页面对用户可见时清零新告警数量
 */
public class MsgFragment extends BaseFragment {

    private int mType;

    public void setType(int type) {
        mType = type;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.msg_title);
        View back = view.findViewById(R.id.rl_return);
        back.setVisibility(mType == 0 ? View.GONE : View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        ViewPager pager = view.findViewById(R.id.vp_msg);
        // A limit of 2 keeps all three pages alive, so switching tabs does not rebuild their
        // lists.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new MsgPagerAdapter(getChildFragmentManager()));
        TabLayout tabs = view.findViewById(R.id.tl_msg);
        tabs.setupWithViewPager(pager);
        int[] titles = {R.string.msg_tab_alarm, R.string.msg_tab_traffic, R.string.msg_tab_notice};
        // The adapter must provide at least three pages. setupWithViewPager makes one tab per
        // page, and getTabAt returns null past the end.
        for (int i = 0; i < titles.length; i++) {
            tabs.getTabAt(i).setText(titles[i]);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) clearNewCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This covers a page that is already visible when the fragment resumes, since the hint
        // setter is not called again then.
        if (getUserVisibleHint()) clearNewCount();
    }

    private void clearNewCount() {
        if (mUser != null) {
            // Does nothing while mUser is null.
            SPUtil.putInt(mUser.UserId + "new_alarm_count", 0);
        }
    }
}
