/*
 * Shows only a header with the trail colour title and closes when its return button is tapped.
 */
package cn.zalvotec.map.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.map.R;

/**
 * 轨迹颜色选择（轨迹回放中的入口按钮隐藏）。轨迹按速度着色，没有读取所选颜色的地方，所以只有标题栏。
 */
public class ColorSelectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is just the shared header, so the return button is the only control.
        setContentView(R.layout.include_head);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.map_trail_color));
        addListener(R.id.rl_return);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }
}
