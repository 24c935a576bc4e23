/*
 * Hosts one fragment obtained from another component, chosen by the intent extra
 * user_key_main_fragment_type. Value 1 asks component_user for its main fragment and value 2 asks
 * component_msg for its message fragment, both passing a type of 1. The returned fragment is
 * placed in fl_fragment_container.
 */
package cn.zalvotec.shouhu.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.shouhu.R;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class BlankActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        Fragment contentFragment = null;

        // A missing extra reads as 0 and, like any value other than 1 or 2, gives no fragment.
        switch (getIntent().getIntExtra("user_key_main_fragment_type",0)) {
            case 1:
                CCResult userResult = CC.obtainBuilder("component_user")
                        .setActionName("user_get_main_fragment")
                        .addParam("user_key_main_fragment_type", 1)
                        .build()
                        .call();
                // call returns its result directly, so the fragment is read before onCreate goes
                // on to add it.
                contentFragment = userResult.getDataItem("user_key_main_fragment");
                break;
            case 2:
                CCResult msgResult = CC.obtainBuilder("component_msg")
                        .setActionName("get_message_fragment")
                        .addParam("user_key_main_fragment_type", 1)
                        .build()
                        .call();
                // The message component returns its fragment under a different key than the user
                // component, msg_key_msg_fragment.
                contentFragment = msgResult.getDataItem("msg_key_msg_fragment");
                break;
            default:
                contentFragment = null;
                break;
        }
        // If the call gave no fragment, nothing is added and the screen stays blank. Replacing drops
        // the fragment restored after a recreation, so the container holds one.
        if (contentFragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, contentFragment).commit();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
