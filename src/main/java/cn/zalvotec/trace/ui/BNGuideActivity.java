/*
 * Shows the guidance view built by the navigation SDK's route guide manager as this activity's
 * content, and closes the activity when the SDK reports that guidance has ended.
 */
package cn.zalvotec.trace.ui;

import android.os.Bundle;

import cn.zalvotec.base.base.BaseActivity;

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNRouteGuideManager;

/**
 * 导航诱导界面：显示导航引擎给出的诱导视图，诱导结束时关闭
 */
public class BNGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BaiduNaviManagerFactory.getRouteGuideManager().onCreate(this, new IBNRouteGuideManager.OnNavigationListener() {
            @Override
            public void onNaviGuideEnd() {
                finish();
            }
        }));
    }
}
