/*
 * Supplies the main screen's pages: a home page, a location page, a message page and a user page.
 * Non-agent users get no home page. indexType 1 chooses HomeSignFragment over HomeFragment for the
 * home page. The message and user fragments come from other components through synchronous CC
 * calls, and each fragment is read from the call result by its key. setPrimaryItem records the
 * page currently shown so callers can reach it.
 */
package com.zalvotec.indiamarket.ytmb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.billy.cc.core.component.CC;
import com.zalvotec.indiamarket.ytmb.ui.HomeFragment;
import com.zalvotec.indiamarket.ytmb.ui.HomeSignFragment;
import com.zalvotec.indiamarket.ytmb.ui.LocationFragment;

/**
 * MainPagerAdapter
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Null until the pager first calls setPrimaryItem, after which it is updated on every change
     * of the current page.
     */
    public Fragment currentFragment;
    private boolean mIsAgent;
    private int indexType;

    public MainPagerAdapter(FragmentManager fragmentManager,boolean isAgent,int indexType){
        super(fragmentManager);
        this.mIsAgent = isAgent;
        this.indexType=indexType;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Non-agent positions are shifted by one to skip the home page. For example, non-agent
        // position 0 maps to case 1 and gives LocationFragment, while agent position 0 gives a
        // home fragment. A position outside the page count returns null.
        switch (mIsAgent ? position : (position + 1)){
            case 0:
                if(indexType ==1){
                    fragment = new HomeSignFragment();
                }else{
                    fragment = new HomeFragment();
                }
                break;
            case 1:
                fragment = new LocationFragment();
                break;

            case 2:
                // Returns whatever the component call stores under "msg_key_msg_fragment", cast to
                // Fragment.
                fragment = (Fragment) CC.obtainBuilder("component_msg")
                        .setActionName("get_message_fragment").build().call().getDataItem("msg_key_msg_fragment");
                break;
            case 3:
                fragment = (Fragment) CC.obtainBuilder("component_user")
                        .setActionName("user_get_main_fragment").build().call().getDataItem("user_key_main_fragment");
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Agents get four pages, and others get three because the home page is dropped.
        return (mIsAgent ? 4 : 3 );
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every position gives an empty title.
        String title="";
        switch (position){
            case 0:
                title= "";
                break;
            case 1:
                title= "";
                break;

            case 2:
                title= "";
                break;
            case 3:
                title= "";
                break;
        }
        return title;
    }
}
