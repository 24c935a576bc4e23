package com.zalvotec.indiamarket.ytmb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.zalvotec.user.R;
import cn.zalvotec.user.ui.LoginActivity;

import com.zalvotec.indiamarket.ytmb.ui.MainActivity;

import org.robolectric.Robolectric;

/** Signs in through the launcher's form and opens the main screen that it starts. */
public final class SignedIn {

    private SignedIn() {
    }

    public static MainActivity main(String account) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        Platform.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
