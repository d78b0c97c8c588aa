/*
 * Shows a registration web page in a WebView and connects it to the app. Every time a page
 * finishes loading, pages served from wallet.example get the stored tokens and language through
 * window.authorizeUser. Every page, from any host, gets the app theme through window.setTheme, and
 * the loading indicators are then cleared. Links under the pay prefix go to DeepLinkUtil instead
 * of loading. A swipe reloads the page, and Back walks the web history first.
 */
package ru.solvanor.beeline_wallet.features.gik

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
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

class GIKActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gik)
        initUI()
        setTitle(R.string.gik_registration)
    }

    private fun initUI() {

        val webView = findViewById<WebView>(R.id.webView)
        // Settings are applied before the client is set and before loadUrl, so the first page
        // already loads with them.
        webView.applyDefaultSettings()
        webView.webViewClient = object : BalanceWebViewClient() {

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // Only an https URL whose host is exactly wallet.example passes. A redirect to
                // another host still gets the theme below, but no credentials.
                if (isWalletOrigin(url)) {
                    val locale = CacheHelper.getSelectedLanguage(this@GIKActivity)
                    val token = CacheHelper.getToken(this@GIKActivity)
                    // accessToken, refreshToken and locale are quoted as JS strings, while
                    // refreshThreshold is inserted without quotes, so its text must read as a JS
                    // number.
                    findViewById<WebView>(R.id.webView).evaluateJavascript("window.authorizeUser(\"${token.accessToken}\", \"${token.refreshToken}\", ${token.refreshThreshold}, \"${locale}\")") {
                        // empty callback coz we dont need from response
                    }
                }
                val currentTheme = GlobalContext.currentTheme
                val webTheme = getWebTheme(currentTheme)

                findViewById<WebView>(R.id.webView).evaluateJavascript("window.setTheme(\"$webTheme\")") {
                    // empty callback coz we dont need from response
                }

                // A swipe calls reload(), and that reload ends here, which is why the refresh
                // spinner is stopped on every finished page.
                findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false

                // The progress layout stays visible for 300 ms after the page finishes. Nothing in
                // this class shows it again.
                Handler().postDelayed({
                    findViewById<LinearLayout>(R.id.progress).visibility = View.GONE
                }, 300)
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url!!.toString()
                if (url.startsWith("https://wallet.example/pay")) {
                    DeepLinkUtil.processDeepLink(Uri.parse(url), this@GIKActivity, false, true)
                    return true
                } else {
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }

            // Applies the same rule as the request-based overload, so links are caught whichever
            // overload the WebView calls.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("https://wallet.example/pay")) {
                    DeepLinkUtil.processDeepLink(Uri.parse(url), this@GIKActivity, false, true)
                    return true
                } else {
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
        }
        findViewById<WebView>(R.id.webView).loadUrl("https://wallet.example/views/tunduk/smc_registration")

        findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setOnRefreshListener {
            findViewById<WebView>(R.id.webView).reload()
        }
    }

    private fun isWalletOrigin(url: String?): Boolean {
        // A null URL returns false before any parsing.
        val uri = Uri.parse(url ?: return false)
        return uri.scheme == "https" && uri.host == "wallet.example"
    }

    override fun onBackPressed() {
        // Back first steps through the WebView history and closes the activity only when no
        // earlier page is left.
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        } else {
            super.onBackPressed()
        }
    }

}
