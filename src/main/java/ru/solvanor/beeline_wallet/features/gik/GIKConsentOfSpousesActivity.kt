/*
 * Loads the spouses' consent page for the same service in a WebView, using the layout shared with
 * the registration screen. When a page finishes, a page from the wallet host is handed the saved
 * access and refresh tokens, refresh threshold and language. After that the theme is pushed to the
 * page, the swipe spinner stops, and the progress overlay is hidden after a short delay.
 * Navigations whose URL starts with the pay address are passed to DeepLinkUtil, and everything
 * else loads normally.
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

class GIKConsentOfSpousesActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gik)
        initUI()
        setTitle(R.string.gik_consent_of_spouses)
    }

    private fun initUI() {

        val webView = findViewById<WebView>(R.id.webView)
        webView.applyDefaultSettings()
        webView.webViewClient = object : BalanceWebViewClient() {

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                if (isWalletOrigin(url)) {
                    val locale = CacheHelper.getSelectedLanguage(this@GIKConsentOfSpousesActivity)
                    val token = CacheHelper.getToken(this@GIKConsentOfSpousesActivity)
                    // The token and language are read fresh on each finished page, so reloads and
                    // in-page navigations receive the currently stored values.
                    findViewById<WebView>(R.id.webView).evaluateJavascript("window.authorizeUser(\"${token.accessToken}\", \"${token.refreshToken}\", ${token.refreshThreshold}, \"${locale}\")") {
                        // empty callback coz we dont need from response
                    }
                }
                val currentTheme = GlobalContext.currentTheme
                // The theme call runs outside the origin check, so it reaches whatever page has
                // just loaded.
                val webTheme = getWebTheme(currentTheme)

                findViewById<WebView>(R.id.webView).evaluateJavascript("window.setTheme(\"$webTheme\")") {
                    // empty callback coz we dont need from response
                }

                findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false

                Handler().postDelayed({
                    // The overlay is removed 300 ms after loading ends, not at once. It is never
                    // made visible again by this class.
                    findViewById<LinearLayout>(R.id.progress).visibility = View.GONE
                }, 300)
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // The URL from the request is used as a string, so the same prefix test as the
                // String overload applies.
                val url = request.url!!.toString()
                if (url.startsWith("https://wallet.example/pay")) {
                    // The URL is parsed into a Uri and handed over, and true is returned, so the
                    // WebView itself never opens a pay link.
                    DeepLinkUtil.processDeepLink(Uri.parse(url), this@GIKConsentOfSpousesActivity, false, true)
                    return true
                } else {
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("https://wallet.example/pay")) {
                    DeepLinkUtil.processDeepLink(Uri.parse(url), this@GIKConsentOfSpousesActivity, false, true)
                    return true
                } else {
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
        }
        // Everything this page needs from the app comes from the injected calls in onPageFinished,
        // not from this request.
        findViewById<WebView>(R.id.webView).loadUrl("https://wallet.example/views/tunduk/smc_consent_of_spouses")

        findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setOnRefreshListener {
            // Reloading fires onPageFinished again, which repeats the token and theme injection
            // and stops the spinner.
            findViewById<WebView>(R.id.webView).reload()
        }
    }

    private fun isWalletOrigin(url: String?): Boolean {
        val uri = Uri.parse(url ?: return false)
        // Any URL with a different scheme or host returns false.
        return uri.scheme == "https" && uri.host == "wallet.example"
    }

    override fun onBackPressed() {
        // Back goes to the previous web page while one exists. Otherwise it falls through to the
        // normal activity back behaviour.
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        } else {
            super.onBackPressed()
        }
    }

}
