/*
 * Draws a line chart of one vital sign over one day, taking FieldName, IMEI and TerName from the
 * intent. load() formats mDay as yyyy-MM-dd, shows it and asks the repository for that day's list.
 * showSigns turns each kept reading into a point whose x is its index and whose label is its time
 * converted from UTC; blood pressure is split into a systolic and a diastolic line. The prev and
 * next buttons move mDay by one day and load again, and next does nothing once mDay is today.
 */
package cn.zalvotec.shouhu.ui;

import android.arch.lifecycle.LiveData;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.shouhu.R;
import cn.zalvotec.shouhu.bean.StatisticSignBean;
import cn.zalvotec.shouhu.data.ShouHuRepository;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 一项体征（FieldName：BT、HR、BP、BO、RR、CO）在一天中的折线图，血压画收缩压和舒张压两条；
 * 前一天/后一天切换，不能超过今天
 */
public class PhysicalSignActivity extends BaseActivity {
    private final ShouHuRepository mRepository = new ShouHuRepository();
    /**
     * Starts at today; the next button compares against today by date string.
     */
    private final Calendar mDay = Calendar.getInstance();
    private String mFieldName;
    private long mImei;
    private TextView mTvDate;
    private TextView mTvEmpty;
    private LineChart mLineChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_sign);
        mFieldName = getIntent().getStringExtra("FieldName");
        // Defaults to 0 when the extra is missing; it is sent to the repository as a string.
        mImei = getIntent().getLongExtra("IMEI", 0);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("TerName"));
        mTvDate = findViewById(R.id.tv_sign_date);
        mTvEmpty = findViewById(R.id.tv_sign_empty);
        mLineChart = findViewById(R.id.lc_sign);
        // Hides the chart's description label and right Y axis, leaving only the left axis.
        mLineChart.getDescription().setEnabled(false);
        mLineChart.getAxisRight().setEnabled(false);
        addListener(R.id.rl_return, R.id.iv_sign_prev, R.id.iv_sign_next);
        load().observe(this, this::showSigns);
    }

    /** 查询 mDay 这一天；结果都送到同一个 LiveData */
    private LiveData<BaseModel<List<StatisticSignBean>>> load() {
        String date = day(mDay);
        mTvDate.setText(date);
        return mRepository.getSignList(mFieldName, String.valueOf(mImei), date);
    }

    private void showSigns(BaseModel<List<StatisticSignBean>> model) {
        List<Entry> values = new ArrayList<>();
        List<Entry> diastolic = new ArrayList<>();
        final List<String> times = new ArrayList<>();
        for (StatisticSignBean sign : model.Data) {
            // x is the count of readings kept so far, so skipped readings leave no gap: if the
            // second of three BP readings has no "/", the third gets x 1.
            float x = times.size();
            if ("BP".equals(mFieldName)) {
                // A null BP or one with no slash is skipped entirely: no point and no time label.
                if (sign.BP == null || !sign.BP.contains("/")) {
                    continue;
                }
                // "120/80" gives 120 on the first line and 80 on the second.
                values.add(new Entry(x, Float.parseFloat(sign.BP.split("/")[0])));
                diastolic.add(new Entry(x, Float.parseFloat(sign.BP.split("/")[1])));
            } else {
                // Any field name other than BT, HR, BO or RR falls through to CO.
                values.add(new Entry(x, (float) ("BT".equals(mFieldName) ? sign.BT : "HR".equals(mFieldName) ? sign.HR
                        : "BO".equals(mFieldName) ? sign.BO : "RR".equals(mFieldName) ? sign.RR : sign.CO)));
            }
            // Labels are added only for kept readings, so times[i] matches the point at x i.
            times.add(TimeZoneUtil.GetGMTStrFromUTCStr(sign.DT, "HH:mm"));
        }
        // Shown when no reading was kept, including when every BP value was malformed.
        mTvEmpty.setVisibility(times.isEmpty() ? View.VISIBLE : View.GONE);
        List<ILineDataSet> sets = new ArrayList<>();
        sets.add(line(values, mFieldName, Color.parseColor("#E53935")));
        // The second line is added only for blood pressure, the only case that fills diastolic.
        if (!diastolic.isEmpty()) {
            sets.add(line(diastolic, mFieldName, Color.parseColor("#1E88E5")));
        }
        // An in-range index shows its HH:mm label and anything else shows nothing, e.g. value 2
        // gives times[2].
        mLineChart.getXAxis().setValueFormatter((value, axis) -> value >= 0 && value < times.size() ? times.get((int) value) : "");
        mLineChart.setData(new LineData(sets));
        mLineChart.invalidate();
    }

    private static LineDataSet line(List<Entry> values, String label, int color) {
        LineDataSet set = new LineDataSet(values, label);
        set.setColor(color);
        set.setCircleColor(color);
        return set;
    }

    private static String day(Calendar calendar) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        } else if (v.getId() == R.id.iv_sign_prev) {
            // There is no lower bound; the previous button can keep going back.
            mDay.add(Calendar.DAY_OF_MONTH, -1);
            load();
        } else if (v.getId() == R.id.iv_sign_next && !day(mDay).equals(day(Calendar.getInstance()))) {
            mDay.add(Calendar.DAY_OF_MONTH, 1);
            load();
        }
    }
}
