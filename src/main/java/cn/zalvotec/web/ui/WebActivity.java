/*
 * Shows one web page whose URL and optional title come from the launching intent, with JavaScript
 * enabled. When no title is given, the header takes the page's own title each time a page finishes
 * loading. Back steps through the page history before closing the screen.
 */
package cn.zalvotec.web.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.web.R;

/**
 * 显示一个网页，标题为空时用网页自己的标题
 */
public class WebActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        String title = getIntent().getStringExtra("web_key_title");
        final TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(title);
        mWebView = findViewById(R.id.wv_content);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Decided once from the intent, so a given title is never replaced, even after navigating
        // to other pages.
        final boolean pageTitle = title == null || title.isEmpty();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (pageTitle) {
                    tvTitle.setText(view.getTitle());
                }
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("web_key_url"));
        addListener(R.id.rl_return);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The header back button also comes through here, so it too steps back within the page
        // history first.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
