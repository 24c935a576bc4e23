/*
 * Calls web_show_url with a URL and a title, picks up the intent that the call started from the
 * application, builds WebActivity from that intent, and checks the shown title and the URL handed
 * to its WebView. The URL only has to be recorded by Robolectric's WebView, so the address it
 * names is never contacted.
 */
package cn.zalvotec.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.zalvotec.web.ui.WebActivity;

import com.billy.cc.core.component.CC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComponentWebTest {

    @Test
    public void showUrlOpensThePageWithItsTitle() {
        CC.obtainBuilder("component_web").setActionName("web_show_url")
                .addParam("web_key_url", "http://127.0.0.1:1/static/cmd/cmd.html?imeis=1")
                .addParam("web_key_title", "Commands").build().call();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("Commands", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://127.0.0.1:1/static/cmd/cmd.html?imeis=1",
                shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }
}
