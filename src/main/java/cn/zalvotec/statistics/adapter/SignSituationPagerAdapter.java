package cn.zalvotec.statistics.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.zalvotec.statistics.ui.SignSituationFragment;

/**
 * Nine pages of SignSituationFragment. Each fragment is created on first request, given its TYPE,
 * and cached in a field, so later calls for the same position return the same instance.
 */
public class SignSituationPagerAdapter extends FragmentPagerAdapter {

    SignSituationFragment day, day1, day2, day3, day4, day5, day6, day7, day8;

    public SignSituationPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public SignSituationFragment getItem(int position) {
        // Every position has a fixed TYPE: 0, 10000, 10001, 128, 32, 16, 64, 4, 8 for positions 0
        // to 8. Keep this order in step with getCount.
        if (position == 0) {
            if(day == null) {
                day = new SignSituationFragment();
                day.TYPE = 0;
            }

            return day;
        } else if (position == 1) {
            if(day1 == null) {
                day1 = new SignSituationFragment();
                day1.TYPE = 10000;
            }
            return day1;
        } else if (position == 2) {
            if(day2 == null) {
                day2 = new SignSituationFragment();
                day2.TYPE = 10001;
            }
            return day2;
        } else if (position == 3) {
            if(day3 == null) {
                day3 = new SignSituationFragment();
                day3.TYPE = 128;
            }
            return day3;
        }else if (position == 4) {
            if(day4 == null) {
                day4 = new SignSituationFragment();
                day4.TYPE = 32;
            }
            return day4;
        }else if (position == 5) {
            if(day5 == null) {
                day5 = new SignSituationFragment();
                day5.TYPE = 16;
            }
            return day5;
        }else if (position == 6) {
            if(day6 == null) {
                day6 = new SignSituationFragment();
                day6.TYPE = 64;
            }
            return day6;
        }else if (position == 7) {
            if(day7 == null) {
                day7 = new SignSituationFragment();
                day7.TYPE = 4;
            }
            return day7;
        }else if (position == 8) {
            if(day8 == null) {
                day8 = new SignSituationFragment();
                day8.TYPE = 8;
            }
            return day8;
        }

        // Any position outside 0 to 8 returns the position-0 fragment.
        if(day == null) {
            day = new SignSituationFragment();
            day.TYPE = 0;
        }
        return day;


    }

    @Override
    public int getCount() {
        // Must equal the number of positions handled in getItem.
        return 9;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has an empty title.
        return "";
    }
}
