/*
 * Supplies three pages (day, week and month), each a RunSituationFragment created on first request
 * and cached in a field, with DATE_TYPE set before it is returned. Any position other than 1 or 2
 * returns the day fragment, and every page title is empty.
 */
package cn.zalvotec.statistics.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.zalvotec.statistics.ui.RunSituationFragment;

public class RunSituationPagerAdapter extends FragmentPagerAdapter {

    public RunSituationPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public RunSituationFragment getItem(int position) {
        // Each fragment is created once and reused, so repeated getItem calls for one position
        // return the same instance.
        if (position == 0) {
            if (day == null) {
                day = new RunSituationFragment();
                day.DATE_TYPE = RunSituationFragment.DAY;
            }
            return day;
        } else if (position == 1) {
            if (week == null) {
                week = new RunSituationFragment();
                week.DATE_TYPE = RunSituationFragment.WEEK;
            }
            return week;
        } else if (position == 2) {
            if (month == null) {
                month = new RunSituationFragment();
                month.DATE_TYPE = RunSituationFragment.MONTH;
            }
            return month;
        }
        // Positions outside 0 to 2 fall back to the cached day page.
        if (day == null) {
            day = new RunSituationFragment();
            day.DATE_TYPE = RunSituationFragment.DAY;
        }
        return day;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    /**
     * Package-private caches, each null until its page is first requested.
     */
    RunSituationFragment day;
    RunSituationFragment week;
    RunSituationFragment month;
}
