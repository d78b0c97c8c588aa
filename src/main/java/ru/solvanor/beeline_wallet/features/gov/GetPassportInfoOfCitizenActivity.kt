/*
 * Shows a web page in a WebView on a toolbar screen and, after every page load, passes the app
 * theme to the page's script, plus the cached login tokens and the selected language when the page
 * is served over https from the app's own host. Links that start
 * with the payment prefix go to DeepLinkUtil instead of loading in the WebView, and all other
 * links fall back to the base client. Swipe-to-refresh reloads the page, and the refresh spinner
 * and progress overlay are cleared once a load finishes. onCreate must set the layout before
 * initUI, because initUI finds every view by id.
 */
package ru.solvanor.beeline_wallet.features.gov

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

class GetPassportInfoOfCitizenActivity : ToolbarActivity() {

    private fun initUI() {
        findViewById<WebView>(R.id.webView).applyDefaultSettings()
        findViewById<WebView>(R.id.webView).webViewClient = object : BalanceWebViewClient() {
            // This runs after every finished load, including reloads and back navigation, so the
            // page gets its tokens and theme again each time.
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                val lang = CacheHelper.getSelectedLanguage(this@GetPassportInfoOfCitizenActivity)
                val token = CacheHelper.getToken(this@GetPassportInfoOfCitizenActivity)
                // Both tokens are quoted as JS strings and refreshThreshold is passed unquoted as
                // a number, followed by the language; the script's return value is ignored.
                val pageUri = url?.let { Uri.parse(it) }
                if (pageUri?.scheme == "https" && pageUri.host == "wallet-app.example") {
                    findViewById<WebView>(R.id.webView).evaluateJavascript("window.authorizeUser(\"${token.accessToken}\", \"${token.refreshToken}\", ${token.refreshThreshold}, \"$lang\")") { }
                }

                var currentTheme = GlobalContext.currentTheme
                currentTheme = getWebTheme(currentTheme)

                findViewById<WebView>(R.id.webView).evaluateJavascript("window.setTheme(\"${currentTheme}\")") { }

                findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false

                // The progress overlay is hidden 300 ms after the load finishes, posted to the
                // main thread's looper, while the refresh spinner is stopped at once.
                Handler().postDelayed({ findViewById<LinearLayout>(R.id.progress).visibility = View.GONE }, 300)
            }

            // Both overloads apply the same prefix check, one taking a WebResourceRequest and one
            // taking a URL string; returning true stops the WebView from loading the link itself.
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val url = request.url!!.toString()
                return if (url.startsWith("https://wallet-app.example/pay")) {
                    val uri = Uri.parse(url)
                    DeepLinkUtil.processDeepLink(uri, this@GetPassportInfoOfCitizenActivity, false, true)
                    true
                } else
                    super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return if (url.startsWith("https://wallet-app.example/pay")) {
                    val uri = Uri.parse(url)
                    DeepLinkUtil.processDeepLink(uri, this@GetPassportInfoOfCitizenActivity, false, true)
                    true
                } else
                    super.shouldOverrideUrlLoading(view, url)
            }
        }

        findViewById<WebView>(R.id.webView).loadUrl("https://wallet-app.example/views/tunduk/passport_data")

        findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setOnRefreshListener {
            findViewById<WebView>(R.id.webView).reload()
        }
    }

    /**
     * Back first steps through the WebView's history and only closes the screen when there is no
     * earlier page.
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
        setContentView(R.layout.activity_webview_common)
        initUI()
        setTitle(R.string.passport_info_of_citizens)
    }
}
