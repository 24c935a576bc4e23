package cn.zalvotec.map.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.map.R;

/**
 * 行程列表（选中设备的行程）。列表内容由轨迹回放部分补全，目前只有标题栏。
 */
public class RouteActivity extends BaseActivity {
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_head);
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        ((TextView) findViewById(R.id.tv_title)).setText(mDevice == null ? getString(R.string.map_trail_replay) : mDevice.TN);
        addListener(R.id.rl_return);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }
}
