/*
 * Sends dial, WhatsApp, map and web links from the web view to other apps instead of loading them
 * in the view. Both shouldOverrideUrlLoading overloads pass the URL to handle. A true result stops
 * the web view from loading the URL, and a false result falls back to the WebViewClient default.
 * getWebTheme is separate from navigation.
 */
package ru.solvanor.beeline_wallet.extendclasses.webview

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.annotation.RequiresApi

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.utils.PackagesUtil

/**
 * A native eventsHandler for navigation events in web view
 * */
open class BalanceWebViewClient : WebViewClient() {

    private fun handle(webView: WebView, url: String): Boolean {
        val context = webView.context
        when {
            url.startsWith("tel:") -> {
                val intent = Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse(url)
                }
                context.startActivity(intent)
                return true
            }
            url.startsWith("whatsapp://") -> {
                if (PackagesUtil.isPackageExisted(context, "com.whatsapp")) {
                    val action = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse(url)
                    }
                    context.startActivity(action)
                } else {
                    // Still returns true, so the link is consumed even when WhatsApp is absent.
                    Toast.makeText(context, R.string.please_install_whatsapp, Toast.LENGTH_SHORT)
                        .show()
                }
                return true
            }
            url.startsWith("geo:") -> {
                val action = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(url)
                }
                // The chooser, titled with the app name, lets the user pick which map app opens
                // the location.
                context.startActivity(Intent.createChooser(action, context.getString(R.string.app_name)))
                return true
            }
            // Web links also return true, so the page never follows them inside this view.
            url.startsWith("http://") || url.startsWith("https://") -> {
                val action = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                context.startActivity(action)
                return true
            }
            else -> return false
        }
    }

    fun getWebTheme(theme: String) : String {
        // Only "theme:night" maps to the dark class; any other value gives "theme--default".
        return when(theme) {
            "theme:night" -> "theme--dark"
            else -> "theme--default"
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(
        webView: WebView,
        request: WebResourceRequest
    ): Boolean {
        val url = request.url.toString()
        return when {
            handle(webView, url) -> true
            else -> super.shouldOverrideUrlLoading(webView, request)
        }
    }

    override fun shouldOverrideUrlLoading(
        webView: WebView,
        url: String
    ): Boolean {

        return when {
            handle(webView, url) -> true
            else -> super.shouldOverrideUrlLoading(webView, url)
        }
    }
}
