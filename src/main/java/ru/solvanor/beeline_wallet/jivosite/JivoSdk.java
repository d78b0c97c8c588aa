package ru.solvanor.beeline_wallet.jivosite;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Runs the Jivo chat widget in the given WebView, in the given language ("ru", "ky", "en"...).
 * The page reports the widget's events through a JavaScript bridge to the delegate as
 * (name, data); a link the user taps in the chat is reported as "url.click" with the link.
 */
public class JivoSdk {

    private static final String WIDGET_URL = "https://code.jivosite.com/widget/YOUR_JIVO_WIDGET_ID";
    private static final String PAGE_URL = "https://code.jivosite.com/";

    private final WebView webView;
    private final String language;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public JivoDelegate delegate;

    public JivoSdk(WebView webView, String language) {
        this.webView = webView;
        this.language = language;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void prepare() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new Bridge(), "JivoBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (!request.isForMainFrame()) return false;
                sendEvent("url.click", request.getUrl().toString());
                return true;
            }
        });
        String page = "<!DOCTYPE html><html lang=\"" + language + "\"><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<script>"
                + "function jivo_onLoadCallback(){JivoBridge.send('chat.ready','');jivo_api.open();}"
                + "</script>"
                + "<script src=\"" + WIDGET_URL + "\" async></script>"
                + "</head><body></body></html>";
        webView.loadDataWithBaseURL(PAGE_URL, page, "text/html", "UTF-8", null);
    }

    private void sendEvent(String name, String data) {
        if (delegate != null) delegate.onEvent(name, data);
    }

    private class Bridge {
        @JavascriptInterface
        public void send(final String name, final String data) {
            // Called on the WebView's JavaScript thread; the delegate works with views.
            mainHandler.post(() -> sendEvent(name, data));
        }
    }
}
