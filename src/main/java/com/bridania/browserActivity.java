/*
 * Shows a page bundled in the app assets in a WebView. The showinfo extra chooses the privacy page
 * or the agreement page, and the title is set to match.
 */
package com.bridania;

import android.webkit.WebView;
import android.widget.TextView;

/**
 * 随应用附带的页面：showinfo 1 用户协议，2 隐私政策（src/main/assets）
 */
public class browserActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_browser;
    }

    @Override
    protected void initActivityViews() {
        // Only 2 selects the privacy page. A missing extra defaults to 1, and any other value
        // shows the agreement.
        boolean privacy = getIntent().getIntExtra("showinfo", 1) == 2;
        ((TextView) findViewById(R.id.tvTitle)).setText(privacy ? R.string.acc_privacy : R.string.acc_agreement);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        ((WebView) findViewById(R.id.webView)).loadUrl("file:///android_asset/" + (privacy ? "privacy.html" : "agreement.html"));
    }
}
