/*
 * Puts one RunSituationFragment set to the day range into the search screen's content frame and
 * passes the typed device name to it on each search tap. A device chosen in the list opens the
 * hourly mileage screen with its id as the IMEI extra.
 */
package cn.zalvotec.statistics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.statistics.R;

/**
 * 按设备名搜索当天的运行情况，点击一行打开该设备一天每小时的里程
 */
public class RunSituationSearchActivity extends BaseActivity {
    private RunSituationFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_search);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.statistics_run_situation);
        mFragment = new RunSituationFragment();
        // The range is set on the field before the transaction commits, so it is already in place
        // when the fragment is attached.
        mFragment.DATE_TYPE = RunSituationFragment.DAY;
        // Replacing drops the page restored after a recreation, so the screen holds the one it searches.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, mFragment).commitNow();
        addListener(R.id.rl_return, R.id.tv_search);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        } else if (v.getId() == R.id.tv_search) {
            // Each tap passes the trimmed text to the fragment; this screen keeps no copy of it.
            mFragment.setTerName(((EditText) findViewById(R.id.et_search)).getText().toString().trim());
        }
    }

    public void selectedDevice(long id) {
        startActivity(new Intent(this, MileageHistogramStatisticsActivity.class).putExtra("IMEI", id));
    }
}
