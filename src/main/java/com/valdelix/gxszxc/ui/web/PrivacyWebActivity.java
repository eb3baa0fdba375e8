package com.valdelix.gxszxc.ui.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.ui.base.BaseActivity;

/**
 * The user agreement and privacy policy page. It opens before the user has agreed, when the X5 SDK
 * is not set up yet, so it uses the system WebView.
 */
public class PrivacyWebActivity extends BaseActivity {

    /**
     * Loaded as is, not through AppUtils, so this page gets no cutoutHeight, version or ssoToken
     * parameters.
     */
    private static final String PRIVACY_URL = "https://h5.portal.example/agreement/privacy";

    /**
     * Without FLAG_ACTIVITY_NEW_TASK, context has to be an Activity.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PrivacyWebActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_web);

        Toolbar toolbar = findViewById(R.id.privacy_web_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The arrow closes the page; it does not step back through page history.
            toolbar.setNavigationOnClickListener(v -> finish());
        }

        // No WebViewClient is set, so the system WebView hands link clicks to other apps instead
        // of loading them here.
        WebView webView = findViewById(R.id.privacy_web_webview);
        webView.loadUrl(PRIVACY_URL);
    }
}
