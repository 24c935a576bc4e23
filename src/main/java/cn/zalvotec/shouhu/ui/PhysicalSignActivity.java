package cn.zalvotec.shouhu.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.shouhu.R;
import cn.zalvotec.shouhu.bean.StatisticSignBean;
import cn.zalvotec.shouhu.data.ShouHuRepository;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 一项体征（FieldName）在一天中的记录，前一天/后一天切换（不能超过今天）
 */
public class PhysicalSignActivity extends BaseActivity {
    private final ShouHuRepository mRepository = new ShouHuRepository();
    private final Calendar mDay = Calendar.getInstance();
    private String mFieldName;
    private long mImei;
    private TextView mTvDate;
    private TextView mTvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_sign);
        mFieldName = getIntent().getStringExtra("FieldName");
        mImei = getIntent().getLongExtra("IMEI", 0);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("TerName"));
        mTvDate = findViewById(R.id.tv_sign_date);
        mTvEmpty = findViewById(R.id.tv_sign_empty);
        addListener(R.id.rl_return, R.id.iv_sign_prev, R.id.iv_sign_next);
        load().observe(this, this::showSigns);
    }

    /** 查询 mDay 这一天；结果都送到同一个 LiveData */
    private android.arch.lifecycle.LiveData<BaseModel<List<StatisticSignBean>>> load() {
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(mDay.getTime());
        mTvDate.setText(date);
        return mRepository.getSignList(mFieldName, String.valueOf(mImei), date);
    }

    private void showSigns(BaseModel<List<StatisticSignBean>> model) {
        mTvEmpty.setVisibility(model.Data.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        } else if (v.getId() == R.id.iv_sign_prev) {
            mDay.add(Calendar.DAY_OF_MONTH, -1);
            load();
        } else if (v.getId() == R.id.iv_sign_next && mDay.before(Calendar.getInstance())
                && mDay.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            mDay.add(Calendar.DAY_OF_MONTH, 1);
            load();
        }
    }
}
