/*
 * Presents the driver license information page of the wallet web app in a WebView and links it
 * with the native session. onCreate applies the shared web view layout, after which initUI sets up
 * the client, loads the page and wires the swipe refresh. On each finished load, the client
 * injects the token, the chosen language and the theme through JavaScript and clears the loading
 * indicators. Payment URLs are routed to DeepLinkUtil, and Back uses the WebView history before
 * closing the screen.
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

class DriverLicenseInfoActivity : ToolbarActivity() {


    /**
     * Attaching settings and the client before loadUrl ensures the first load already gets the
     * token handoff and the URL overrides.
     */
    private fun initUI() {
        findViewById<WebView>(R.id.webView).applyDefaultSettings()

        findViewById<WebView>(R.id.webView).webViewClient = object : BalanceWebViewClient() {

            // Fires after every completed load, including reloads and back navigation, so the
            // session and theme are passed in again each time.
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)

                val currentLang = CacheHelper.getSelectedLanguage(this@DriverLicenseInfoActivity)
                val token = CacheHelper.getToken(this@DriverLicenseInfoActivity)

                // Hand the session and the selected language over to the web page
                val pageUri = url?.let { Uri.parse(it) }
                if (pageUri?.scheme == "https" && pageUri.host == "wallet.example") {
                    findViewById<WebView>(R.id.webView)
                        .evaluateJavascript(
                            "window.authorizeUser(\"${token.accessToken}\", \"${token.refreshToken}\", ${token.refreshThreshold}, \"${currentLang}\")",
                            object : ValueCallback<String> {
                                // The callback discards the script's result.
                                override fun onReceiveValue(s: String?) {
                                }
                            }
                        )
                }

                // The theme call runs on every finished page regardless of host. getWebTheme's
                // result is placed in quotes inside window.setTheme.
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

                // Turns off the swipe spinner that the refresh listener switched on.
                findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false

                // The progress overlay is hidden only 300 ms after the page finishes.
                Handler().postDelayed({
                    findViewById<LinearLayout>(R.id.progress).visibility = View.GONE
                }, 300)
            }

            // Payment links are opened natively as deep links instead of in the web view
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(webView: WebView, request: WebResourceRequest
            ): Boolean {
                val url = request.url!!.toString()

                return if (url.startsWith("https://wallet.example/pay")) {
                    DeepLinkUtil.processDeepLink(Uri.parse(url), this@DriverLicenseInfoActivity, false, true)
                    true
                } else super.shouldOverrideUrlLoading(webView, request)
            }

            // Older platform versions call this String variant instead of the request variant, so
            // it applies the same prefix rule.
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                return if (url.startsWith("https://wallet.example/pay")) {
                    DeepLinkUtil.processDeepLink(Uri.parse(url), this@DriverLicenseInfoActivity, false, true)
                    true
                } else super.shouldOverrideUrlLoading(webView, url)
            }

        }

        // The start page for this screen. Pages opened from it form the history that onBackPressed
        // walks.
        findViewById<WebView>(R.id.webView).loadUrl("https://wallet.example/views/tunduk/driver_license_info")

        // Pull-to-refresh reloads the current page. The spinner is turned off again in
        // onPageFinished.
        findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setOnRefreshListener {
            findViewById<WebView>(R.id.webView).reload()
        }
    }

    /**
     * Steps back through the WebView history first and lets the activity close only when no
     * earlier page remains.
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
        // initUI depends on this layout, so it has to be set before initUI runs its findViewById
        // calls.
        setContentView(R.layout.activity_webview_common)
        initUI()
        this.setTitle(R.string.driver_license_info)
    }

}
