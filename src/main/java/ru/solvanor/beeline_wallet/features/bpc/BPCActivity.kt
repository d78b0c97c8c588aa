/*
 * Hosts a web page in a WebView and connects it to native features. initUI wires everything up. A
 * JavaScript object named "Mobile" lets the page start the scanner, the client pushes language and
 * theme into the page after each load, and links under the pay prefix go to DeepLinkUtil instead
 * of loading in the WebView. The scan result comes back through onActivityResult under request
 * code 1 and is handed to the page's onScanResult function.
 */
package ru.solvanor.beeline_wallet.features.bpc

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.annotation.RequiresApi
import kotlinx.android.synthetic.main.activity_bpc.*
import org.json.JSONObject
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.extendclasses.webview.BalanceWebViewClient
import ru.solvanor.beeline_wallet.extendclasses.webview.applyDefaultSettings
import ru.solvanor.beeline_wallet.features.scanner.ScannerActivity
import ru.solvanor.beeline_wallet.utils.DeepLinkUtil

class BPCActivity : ToolbarActivity() {

    private fun initUI() {

        webView.applyDefaultSettings()

        // The page calls Mobile.runScanner(), which reaches runScannerActivity through this
        // Runnable.
        webView.addJavascriptInterface(ScannerJsInterface(Runnable { runScannerActivity() }), "Mobile")

        webView.webViewClient = object : BalanceWebViewClient() {

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // Language and theme are sent after every finished load, including
                // swipe-to-refresh reloads, so the page's setLanguage and window.setTheme
                // functions must exist by then.
                val language = CacheHelper.getSelectedLanguage(this@BPCActivity)

                webView.evaluateJavascript("setLanguage(\"$language\")") {}

                val currentTheme = GlobalContext.currentTheme
                val webTheme = getWebTheme(currentTheme)
                webView.evaluateJavascript("window.setTheme(\"$webTheme\")") {}

                // The swipe spinner stops at once, while the progress view is hidden 300 ms later.
                swipeToRefresh.isRefreshing = false
                val handler = Handler()
                handler.postDelayed({
                    progress.visibility = View.GONE
                }, 300)
            }

            // Both overloads run the same prefix test: this one on Lollipop and newer, the String
            // one on older devices. Returning true keeps the WebView from loading the URL itself,
            // and other URLs fall through to the superclass.
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val uri = request.url!!.toString()

                if (uri.startsWith("https://balance.kg/pay")) {
                    DeepLinkUtil.processDeepLink(Uri.parse(uri), this@BPCActivity, false, true)

                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("https://balance.kg/pay")) {
                    DeepLinkUtil.processDeepLink(Uri.parse(url), this@BPCActivity, false, true)

                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        webView.loadUrl("https://balance.kg/views/tulpar")
        swipeToRefresh.setOnRefreshListener { webView.reload() }
    }

    private fun runScannerActivity() {
        // Request code 1 is the value onActivityResult checks, and the scanner's close button is
        // labelled with the enter-manually text.
        startActivityForResult(
            Intent(this@BPCActivity, ScannerActivity::class.java)
                .putExtra(ScannerActivity.KEY_CLOSE_BUTTON_NAME, getString(R.string.enter_manually)),
            1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or data-less results are ignored, so the page gets no callback in that case.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra reaches the page as the text "null", because toString is called on
            // the nullable value.
            val scanResult = data.getStringExtra(ScannerActivity.KEY_SCAN_RESULT_VALUE)
            // the scanned text is passed as an escaped JS string literal
            webView.evaluateJavascript("onScanResult(${JSONObject.quote(scanResult.toString())})", {

            })
        }
    }

    class ScannerJsInterface(private val onRunScanner: Runnable) {
        @JavascriptInterface
        fun runScanner() {
            onRunScanner.run()
        }
    }

    override fun onBackPressed() {
        // Back steps through the page history first and closes the activity only when there is
        // nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bpc)
        // Runs after setContentView because the synthetic view accessors need the inflated layout.
        initUI()
        setTitle(R.string.tulpar_card)
    }
}
