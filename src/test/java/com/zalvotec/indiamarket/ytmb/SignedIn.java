package com.zalvotec.indiamarket.ytmb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.zalvotec.user.R;
import cn.zalvotec.user.ui.LoginActivity;

import com.zalvotec.indiamarket.ytmb.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Signs in through the launcher's form and opens the main screen that it starts. */
public final class SignedIn {
    /** The main screen that the last sign-in opened, to pause and resume it. */
    public static ActivityController<MainActivity> screen;

    private SignedIn() {
    }

    /** Closes the main screen of the last sign-in, so that its overview map stops polling before the next test. */
    public static void close() {
        if (screen != null) {
            screen.close();
            screen = null;
        }
    }

    public static MainActivity main(String account) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        Platform.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        screen = Robolectric.buildActivity(MainActivity.class, next).setup();
        return screen.get();
    }
}
