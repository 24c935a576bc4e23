/*
 * Shows one page per sign status in scrollable tabs, labels each tab from the value_str extra and
 * opens on the tab whose TYPE matches the type extra. A search tap sends the same trimmed text to
 * every page. When a page reports a tapped row, the device component is asked for the full device
 * by IMEI, and the answer is kept in mDevice before the screen closes. finish replies to the
 * caller's callId every time, including when the user backs out.
 */
package cn.zalvotec.statistics.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.adapter.SignSituationPagerAdapter;
import cn.zalvotec.statistics.data.remote.model.SignStatusModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import java.util.List;

/**
 * 体征情况：九种体征状态各一页，打开首页点击的状态（type）；标签为首页传来的 "名称/状态/数量"（value_str）。
 * 点击一行即选中该设备并关闭，关闭时回复 callId 对应的调用。
 */
public class SignSituationActivity extends BaseActivity {
    /**
     * Id of the component call that opened this screen; finish answers it.
     */
    private String mCallId;
    /**
     * Stays null until the device lookup returns, and decides between success and error in finish.
     */
    private Device mDevice;
    private SignSituationPagerAdapter mPagerAdapter;
    private EditText mEtSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_pager);
        mCallId = getIntent().getStringExtra("callId");
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("page_title"));
        findViewById(R.id.include_search).setVisibility(View.VISIBLE);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_pages);
        mPagerAdapter = new SignSituationPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tl_tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
        // Each entry reads name/status/count; entries that do not split into exactly three parts
        // label nothing.
        List<String> values = getIntent().getStringArrayListExtra("value_str");
        int type = getIntent().getIntExtra("type", 0);
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            // A page's TYPE as text is matched against the status part. For example, the entry
            // Normal/10000/12 on the page with TYPE 10000 labels that tab Normal(12).
            String status = String.valueOf(mPagerAdapter.getItem(i).TYPE);
            for (String value : values) {
                String[] parts = value.split("/");
                if (parts.length == 3 && parts[1].equals(status)) {
                    tabLayout.getTabAt(i).setText(parts[0] + "(" + parts[2] + ")");
                }
            }
            // If several pages share the type, the last match wins; with no match the pager stays
            // on its first page.
            if (status.equals(String.valueOf(type))) {
                viewPager.setCurrentItem(i);
            }
        }
        addListener(R.id.rl_return, R.id.tv_search);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        } else if (v.getId() == R.id.tv_search) {
            // Every page receives the same trimmed query.
            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                mPagerAdapter.getItem(i).search(mEtSearch.getText().toString().trim());
            }
        }
    }

    /** 选中的设备交给定位页时须是平台上的完整设备（图标、状态、位置），由设备组件按 IMEI 查询 */
    public void selectedDevice(SignStatusModel model) {
        // cancelOnDestroyWith ties the call to this activity, and the callback runs on the main
        // thread, where the result is stored before finish.
        CC.obtainBuilder("component_device")
                .setActionName("device_get_device_info_by_imei")
                .addParam("map_key_selected_device", new Device(model.IMEI))
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        // If the result carries no device this may be null, and finish then
                        // reports an error.
                        mDevice = result.getDataItem("map_key_selected_device");
                        finish();
                    }
                });
    }

    @Override
    public void finish() {
        // Runs on every close, the back button included, so the caller gets a reply however the
        // screen ends.
        super.finish();
        // The error carries an empty message, so a caller can tell success only by the presence of
        // the device.
        CC.sendCCResult(mCallId, mDevice != null ? CCResult.success("map_key_selected_device", mDevice) : CCResult.error(""));
    }
}
