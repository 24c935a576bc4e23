/*
 * Hosts the day, week and month run statistics pages in a ViewPager with tabs, shows a search icon
 * in the header, and opens the hourly mileage screen for a chosen device. selectedDevice takes a
 * device id and sends it as the IMEI extra.
 */
package cn.zalvotec.statistics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.adapter.RunSituationPagerAdapter;

/**
 * 运行情况：日、周、月三页；右上角进入按设备名搜索，点击一行打开该设备一天每小时的里程
 */
public class RunSituationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_pager);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.statistics_run_situation);
        ImageView search = (ImageView) findViewById(R.id.iv_head_right);
        search.setVisibility(View.VISIBLE);
        search.setImageResource(R.drawable.icon_device_search);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_pages);
        viewPager.setAdapter(new RunSituationPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tl_tabs);
        // setupWithViewPager builds the tabs from the adapter, so the titles must be set after it,
        // and the adapter must supply at least three pages or getTabAt returns null.
        tabLayout.setupWithViewPager(viewPager);
        // Titles follow tab order: day, week, month.
        int[] titles = {R.string.statistics_day, R.string.statistics_week, R.string.statistics_month};
        for (int i = 0; i < titles.length; i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }
        addListener(R.id.rl_return, R.id.iv_head_right);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        } else if (v.getId() == R.id.iv_head_right) {
            // Search opens a separate screen rather than filtering these pages.
            startActivity(new Intent(this, RunSituationSearchActivity.class));
        }
    }

    public void selectedDevice(long id) {
        startActivity(new Intent(this, MileageHistogramStatisticsActivity.class).putExtra("IMEI", id));
    }
}
