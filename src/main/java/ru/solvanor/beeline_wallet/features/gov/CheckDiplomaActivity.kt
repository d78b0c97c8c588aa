/*
 * Opens the diploma check page of the wallet web app inside a WebView and ties it to the app's
 * login and appearance. onCreate sets the common web view layout and then runs initUI, which
 * installs the client, starts the load and binds the refresh gesture. Whenever a page finishes,
 * the client pushes the saved tokens, language and theme into it via JavaScript and hides the
 * spinner and the progress overlay. Payment links are sent to DeepLinkUtil, and Back moves through
 * the page history before leaving.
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

class CheckDiplomaActivity : ToolbarActivity() {

    /**
     * The client must be set before loadUrl, or the first page would load without the token
     * handoff and the payment-link interception.
     */
    private fun initUI() {

        findViewById<WebView>(R.id.webView).applyDefaultSettings()

        findViewById<WebView>(R.id.webView).webViewClient = object : BalanceWebViewClient() {

            // Called for every completed load, so reloads and back steps hand over the session and
            // theme again.
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)

                val currentLang = CacheHelper.getSelectedLanguage(this@CheckDiplomaActivity)
                val token = CacheHelper.getToken(this@CheckDiplomaActivity)

                // Hand the session and the selected language over to the web page
                val pageUri = url?.let { Uri.parse(it) }
                if (pageUri?.scheme == "https" && pageUri.host == "wallet.example") {
                    findViewById<WebView>(R.id.webView)
                        .evaluateJavascript(
                            "window.authorizeUser(\"${token.accessToken}\", \"${token.refreshToken}\", ${token.refreshThreshold}, \"${currentLang}\")",
                            object : ValueCallback<String> {
                                // The returned value is not used.
                                override fun onReceiveValue(s: String?) {
                                }
                            }
                        )
                }

                // The theme is sent whatever the page's host. getWebTheme's result is quoted into
                // the window.setTheme call.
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

                // Ends the refresh animation that the swipe listener started.
                findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false

                // The progress overlay stays visible for 300 ms after the load finishes and is
                // then hidden.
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
                    DeepLinkUtil.processDeepLink(Uri.parse(url), this@CheckDiplomaActivity, false, true)
                    true
                } else super.shouldOverrideUrlLoading(webView, request)
            }

            // Older platform versions call this String form instead of the request form, so the
            // same payment rule is repeated here.
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                return if (url.startsWith("https://wallet.example/pay")) {
                    DeepLinkUtil.processDeepLink(Uri.parse(url), this@CheckDiplomaActivity, false, true)
                    true
                } else super.shouldOverrideUrlLoading(webView, url)
            }

        }

        // This path decides which web page the screen shows. Navigation from it builds the history
        // used by onBackPressed.
        findViewById<WebView>(R.id.webView).loadUrl("https://wallet.example/views/tunduk/diploma")

        // Swipe reloads the current page. onPageFinished then stops the spinner.
        findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setOnRefreshListener {
            findViewById<WebView>(R.id.webView).reload()
        }

    }

    /**
     * Goes back one page in the WebView when it can and finishes the activity only once the
     * history is empty.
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
        // Must come before initUI, whose findViewById calls read views from this layout.
        setContentView(R.layout.activity_webview_common)
        initUI()
        this.setTitle(R.string.check_diploma)
    }

}
