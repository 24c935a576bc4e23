package cn.zalvotec.map.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.map.R;

/**
 * 轨迹颜色选择（入口按钮目前隐藏）。选择内容由轨迹回放部分补全，目前只有标题栏。
 */
public class ColorSelectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
