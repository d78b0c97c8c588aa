/*
 * Shows a web page whose URL and title come from intent extras, usually started through openWith.
 * onCreate sets up the WebView and its client, and onStart then loads the URL, so the page reloads
 * each time the activity starts. When a page finishes, the client calls the page's setLanguage and
 * window.setTheme JavaScript functions with the cached language and current theme, then reveals
 * the WebView and hides the spinner shortly after.
 */
package ru.solvanor.beeline_wallet.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;

import ru.solvanor.beeline_wallet.GlobalContext;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.extendclasses.webview.BalanceWebViewClient;

public class WebViewActivity extends ToolbarActivity {

    public static final String KEY_URL = "key_url";
    public static final String KEY_TITLE = "key_title";
    private WebView webView;
    private View progress;

    /**
     * Always puts both extras, so initData finds an extras bundle; a null url means nothing is
     * loaded.
     */
    public static void openWith(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId can be overridden to supply another layout, which must still contain the
        // view ids looked up in initUI.
        setContentView(getLayoutId());
        Slidr.attach(this, new SlidrConfig.Builder().edge(true).build());
        initUI();
    }

    private void initData() {
        String url = getIntent().getStringExtra(KEY_URL);
        // A missing title falls back to an empty string.
        String title = getIntent().getExtras().getString(KEY_TITLE, "");
        if (webView != null && url != null) webView.loadUrl(url);
        setTitle(title);
    }

    protected void initUI() {
        progress = findViewById(R.id.progressWebview);
        webView = findViewById(R.id.activityWebview);

        // JavaScript must be enabled for the setLanguage and setTheme calls made after each page
        // load to run.
        webView.getSettings().setJavaScriptEnabled(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new BalanceWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String language = CacheHelper.getSelectedLanguage(WebViewActivity.this);
                // The cached language is placed between double quotes in a setLanguage call; the
                // call only has an effect if the page defines that function.
                language = "setLanguage(\"" + language + "\")";
                webView.evaluateJavascript(language, null);

                // The current theme is mapped by getWebTheme before it is passed to the page.
                String theme = getWebTheme(GlobalContext.currentTheme);
                theme = "window.setTheme(\""+ theme +"\")";
                webView.evaluateJavascript(theme, null);

                webView.setVisibility(View.VISIBLE);
                // The spinner is hidden 300 ms after the WebView becomes visible.
                new Handler().postDelayed(() -> progress.setVisibility(View.GONE), 300);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }
}
