/*
 * Provides the nine pages of a pager. Each page is a SignSituationFragment that differs only in
 * its TYPE value. getItem creates a page's fragment the first time it is asked for and caches it
 * in a field, so later calls for that position return the same instance. getCount fixes the page
 * count at 9, and every page title is empty.
 */
package cn.zalvotec.statistics.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.zalvotec.statistics.ui.SignSituationFragment;

public class SignSituationPagerAdapter extends FragmentPagerAdapter {

    /**
     * One cached fragment per position. Positions 0 to 8 map to TYPE 0, 10000, 10001, 128, 32, 16,
     * 64, 4 and 8 in that order.
     */
    SignSituationFragment all, normal, abnormal, status128, status32, status16, status64, status4, status8;

    public SignSituationPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public SignSituationFragment getItem(int position) {
        // TYPE is assigned right after construction, before the fragment is first returned to the
        // pager.
        if (position == 0) {
            if(all == null) {
                all = new SignSituationFragment();
                all.TYPE = 0;
            }

            return all;
        } else if (position == 1) {
            if(normal == null) {
                normal = new SignSituationFragment();
                normal.TYPE = 10000;
            }
            return normal;
        } else if (position == 2) {
            if(abnormal == null) {
                abnormal = new SignSituationFragment();
                abnormal.TYPE = 10001;
            }
            return abnormal;
        } else if (position == 3) {
            if(status128 == null) {
                status128 = new SignSituationFragment();
                status128.TYPE = 128;
            }
            return status128;
        }else if (position == 4) {
            if(status32 == null) {
                status32 = new SignSituationFragment();
                status32.TYPE = 32;
            }
            return status32;
        }else if (position == 5) {
            if(status16 == null) {
                status16 = new SignSituationFragment();
                status16.TYPE = 16;
            }
            return status16;
        }else if (position == 6) {
            if(status64 == null) {
                status64 = new SignSituationFragment();
                status64.TYPE = 64;
            }
            return status64;
        }else if (position == 7) {
            if(status4 == null) {
                status4 = new SignSituationFragment();
                status4.TYPE = 4;
            }
            return status4;
        }else if (position == 8) {
            if(status8 == null) {
                status8 = new SignSituationFragment();
                status8.TYPE = 8;
            }
            return status8;
        }

        // Any position outside 0–8 falls back to the TYPE 0 page and shares the instance cached
        // for position 0.
        if(all == null) {
            all = new SignSituationFragment();
            all.TYPE = 0;
        }
        return all;


    }

    @Override
    public int getCount() {
        // Must match the nine positions getItem handles.
        return 9;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has an empty title, so any tab strip tied to this pager shows no text of its
        // own.
        return "";
    }
}
