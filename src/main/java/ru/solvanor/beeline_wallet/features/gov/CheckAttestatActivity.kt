/*
 * Shows the diploma check page of the wallet web app in a WebView and connects it to the native
 * session. onCreate inflates the shared web view layout, then initUI installs a client, loads the
 * page and binds pull-to-refresh. After every finished load, the client sends the stored token,
 * language and theme into the page through JavaScript and clears the loading indicators. Payment
 * URLs are taken out of the WebView and handed to DeepLinkUtil, and Back walks the page history
 * before closing the screen.
 */
package ru.solvanor.beeline_wallet.features.gov

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.extendclasses.webview.BalanceWebViewClient
import ru.solvanor.beeline_wallet.extendclasses.webview.applyDefaultSettings
import ru.solvanor.beeline_wallet.utils.DeepLinkUtil

class CheckAttestatActivity : ToolbarActivity() {

    /**
     * Settings and the client are attached before loadUrl, so even the first load goes through
     * onPageFinished and the URL overrides below.
     */
    private fun initUI() {

        findViewById<WebView>(R.id.webView).applyDefaultSettings()

        findViewById<WebView>(R.id.webView).webViewClient = object : BalanceWebViewClient() {

            // This runs after every completed load, including swipe reloads and back navigation,
            // so the page receives the session and theme again each time.
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)

                val currentLang = CacheHelper.getSelectedLanguage(this@CheckAttestatActivity)
                val token = CacheHelper.getToken(this@CheckAttestatActivity)

                // Hand the session and the selected language over to the web page
                val pageUri = url?.let { Uri.parse(it) }
                if (pageUri?.scheme == "https" && pageUri.host == "wallet.example") {
                    findViewById<WebView>(R.id.webView)
                        .evaluateJavascript(
                            "window.authorizeUser(\"${token.accessToken}\", \"${token.refreshToken}\", ${token.refreshThreshold}, \"${currentLang}\")",
                            object : ValueCallback<String> {
                                // The script's result is ignored.
                                override fun onReceiveValue(s: String?) {
                                }
                            }
                        )
                }

                // Unlike the token, the theme script runs on every finished page whatever its
                // host. getWebTheme's result is put into the window.setTheme call as a quoted
                // string.
                val isDarkTheme = GlobalContext.currentTheme
                val webTheme = getWebTheme(isDarkTheme)
                findViewById<WebView>(R.id.webView)
                    .evaluateJavascript(
                        "window.setTheme(\"${webTheme}\")",
                        object : ValueCallback<String> {
                            override fun onReceiveValue(s: String?) {
                            }
                        }
                    )

                // Stops the spinner started by the refresh listener set up in initUI.
                findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false

                // The progress overlay is hidden 300 ms after the page reports it has finished,
                // not immediately.
                Handler().postDelayed({
                    findViewById<LinearLayout>(R.id.progress).visibility = View.GONE
                }, 300)
            }

            // Payment links are opened natively as deep links instead of in the web view
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(
                webView: WebView,
                request: WebResourceRequest
            ): Boolean {
                val url = request.url!!.toString()

                return if (url.startsWith("https://wallet.example/pay")) {
                    DeepLinkUtil.processDeepLink(Uri.parse(url), this@CheckAttestatActivity, false, true)
                    true
                } else super.shouldOverrideUrlLoading(webView, request)
            }

            // Older platform versions call this String overload instead of the request one, so it
            // applies the same prefix rule.
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                return if (url.startsWith("https://wallet.example/pay")) {
                    DeepLinkUtil.processDeepLink(Uri.parse(url), this@CheckAttestatActivity, false, true)
                    true
                } else super.shouldOverrideUrlLoading(webView, url)
            }

        }

        // Fixed start page of this screen. Later navigation inside the page adds to the history
        // that onBackPressed uses.
        findViewById<WebView>(R.id.webView).loadUrl("https://wallet.example/views/tunduk/certificate")

        // Pull-to-refresh reloads whatever page is current. The spinner is cleared again in
        // onPageFinished.
        findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setOnRefreshListener {
            findViewById<WebView>(R.id.webView).reload()
        }

    }

    /**
     * Back first steps through the WebView's own history and closes the activity only when there
     * is no earlier page.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initUI, because every findViewById there looks up views in
        // it.
        setContentView(R.layout.activity_webview_common)
        initUI()
        this.setTitle(R.string.check_attestat)
    }

}
