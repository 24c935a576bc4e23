/*
 * Supplies three pages to a view pager. Each page is a message list fragment for one message type
 * (101, 102, 103), created on first request and kept in a field so later requests return the same
 * instance.
 */
package cn.zalvotec.msg.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.zalvotec.msg.ui.MsgListFragment;

public class MsgPagerAdapter extends FragmentPagerAdapter {
    public MsgPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public MsgListFragment getItem(int i) {
        if (i==0){
            if(gaojing==null) {
                gaojing = new MsgListFragment();
                gaojing.MSG_TYPE = 101;
            }
            return gaojing;
        }else if(i==1){
            if(liugliangka==null) {
                liugliangka = new MsgListFragment();
                liugliangka.MSG_TYPE = 102;
            }
            return liugliangka;
        }else if(i==2){
            if(gonggao==null) {
                gonggao = new MsgListFragment();
                gonggao.MSG_TYPE = 103;
            }
            return gonggao;
        }else {
            if(gaojing==null) {
                gaojing = new MsgListFragment();
                gaojing.MSG_TYPE = 101;
            }
            return gaojing;
        }
    }

    MsgListFragment gaojing;
    MsgListFragment liugliangka;
    MsgListFragment gonggao;
    @Override
    public int getCount() {
        // The page count is fixed at 3, matching the three branches in getItem.
        return 3;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Every page gets an empty string as its title.
        return "";
    }
}
