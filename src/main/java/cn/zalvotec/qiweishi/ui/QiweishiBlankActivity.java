/*
 * Hosts a single fragment that another component supplies, chosen by an int extra in the launching
 * intent. onCreate reads the extra, asks the matching component through CC for its fragment and
 * places the fragment in the container from activity_blank.
 */
package cn.zalvotec.qiweishi.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.qiweishi.R;

import com.billy.cc.core.component.CC;

public class QiweishiBlankActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        // The default 0 matches no case, as does any value other than 1, 2 or 3, and then the
        // screen shows only the empty container.
        int type = getIntent().getIntExtra("user_key_main_fragment_type", 0);
        Fragment fragment = null;
        // 通过组件调用获取要嵌入的fragment
        switch (type) {
            case 1:
                // call() runs the component action and returns its result, from which the named
                // data item is cast to Fragment. Every branch passes type 2 to the providing
                // component.
                fragment = (Fragment) CC.obtainBuilder("component_user").setActionName("user_get_main_fragment")
                        .addParam("user_key_main_fragment_type", 2).build().call()
                        .getDataItem("user_key_main_fragment");
                break;
            case 2:
                fragment = (Fragment) CC.obtainBuilder("component_msg").setActionName("get_message_fragment")
                        .addParam("user_key_main_fragment_type", 2).build().call()
                        .getDataItem("msg_key_msg_fragment");
                break;
            case 3:
                fragment = (Fragment) CC.obtainBuilder("component_app").setActionName("app_get_location_fragment")
                        .addParam("user_key_main_fragment_type", 2).build().call()
                        .getDataItem("app_key_location_fragment");
                break;
        }
        // The component call may return no fragment, and then nothing is added. Replacing drops
        // the fragment restored after a recreation, so the container holds one.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container,fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
