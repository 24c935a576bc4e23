package com.zalvotec.indiamarket.ytmb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import cn.zalvotec.user.R;
import cn.zalvotec.user.ui.LoginActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.zalvotec.indiamarket.ytmb.ui.MainActivity;

import org.robolectric.Robolectric;

/** Signs in through the launcher's form and opens the main screen that it starts. */
public final class SignedIn {

    private SignedIn() {
    }

    public static MainActivity main(String account) throws Exception {
        // TEMPORARY, test-only: the messages tab comes from component_msg (the messages issue);
        // until App registers it, this stand-in hands out an empty fragment. Remove then.
        CC.registerComponent(new IComponent() {
            @Override
            public String getName() {
                return "component_msg";
            }

            @Override
            public boolean onCall(CC cc) {
                CC.sendCCResult(cc.getCallId(), CCResult.success("msg_key_msg_fragment", new Fragment()));
                return false;
            }
        });
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        Platform.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
