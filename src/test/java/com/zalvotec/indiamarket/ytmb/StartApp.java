/*
 * Without an account property it renders the launcher itself; with one, it signs in, waits for
 * either a finished activity or a toast, and follows the started intent by loading its class by
 * name. The screen then gets about three seconds for its requests to answer before its visible
 * text is printed depth-first and its decor view is drawn into a bitmap. NATIVE graphics mode is
 * what makes that drawing produce real pixels.
 */
package com.zalvotec.indiamarket.ytmb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.user.R;
import cn.zalvotec.user.ui.LoginActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

/**
 * The start command (see README): starts the stand-in platform with stubs/server/seed.json, launches
 * the launcher, optionally signs in with -Daccount=… -Dpassword=…, prints the screen's text and saves
 * it as target/start.png. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        PlatformServer server = Platform.start(Platform.defaultSeed());
        try {
            Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            String account = System.getProperty("account");
            // An empty account property counts as absent, so the launcher screen is what gets
            // printed and saved.
            if (account != null && !account.isEmpty()) {
                ((EditText) activity.findViewById(R.id.et_account)).setText(account);
                ((EditText) activity.findViewById(R.id.et_password)).setText(System.getProperty("password", ""));
                activity.findViewById(R.id.btn_login).performClick();
                final Activity login = activity;
                Platform.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
                // Null when sign-in was refused, which sends the flow to the toast branch.
                Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    System.out.println("Opened: " + next.getComponent().getClassName());
                    try {
                        // Loading by name lets screens from other modules open when they are on
                        // the test classpath; when the class is missing, the login activity stays
                        // the one rendered.
                        activity = Robolectric.buildActivity(
                                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                                .setup().get();
                    } catch (ClassNotFoundException e) {
                        System.out.println("(that screen is not in the build yet)");
                    }
                } else if (ShadowToast.getLatestToast() != null) {
                    System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
                }
            }
            // let the screen's first requests answer and draw
            for (int i = 0; i < 30; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(100);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen " + activity.getClass().getName() + ":");
            print(root);
            // The qualifiers give a 360 by 640 dp screen at xhdpi, a scale of 2, so the bitmap is
            // about 720 by 1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // FileOutputStream throws if the target directory does not exist.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/start.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth-first and skips any view that is not VISIBLE along with its whole
     * subtree; a TextView prints its text, or its hint in brackets when the text is empty (an
     * empty field with the hint Account prints "[Account]"), and prints nothing when both are
     * empty.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
