/*
 * Shows one device's alarms by hosting a MsgListFragment in device mode. On opening, it writes a
 * new start time under that device's refresh_start_time key.
 */
package cn.zalvotec.msg.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.msg.R;

import java.util.TimeZone;

/**
 * 一个设备的告警（extra "msg_key_selected_device"）。打开即清除该设备的未读数：
 * 地图按 "<II>refresh_start_time" 之后的告警计数，这里存入当前的 UTC 时间（按本地格式读出的毫秒数）
 */
public class DeviceMsgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_msg);
        Device device = getIntent().getParcelableExtra("msg_key_selected_device");
        ((TextView) findViewById(R.id.tv_title)).setText(device.TN);
        addListener(R.id.rl_return);
        long now = System.currentTimeMillis();
        // Example: with a UTC+8 default zone the offset is 28,800,000 ms, so the stored value is
        // now minus eight hours. The key is prefixed with the device's II.
        SPUtil.putLong(device.II + "refresh_start_time", now - TimeZone.getDefault().getOffset(now));
        // Runs only on first creation, so a recreated activity does not add a second fragment.
        if (savedInstanceState == null) {
            MsgListFragment fragment = new MsgListFragment();
            fragment.MSG_TYPE = 201;
            fragment.mDevice = device;
            getSupportFragmentManager().beginTransaction().add(R.id.fl_msg_container, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }
}
