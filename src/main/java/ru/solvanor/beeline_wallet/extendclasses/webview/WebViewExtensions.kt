@file:JvmName("WebViewExtensions")
package ru.solvanor.beeline_wallet.extendclasses.webview

import android.webkit.WebView

/**
 * The settings the app's web pages need: JavaScript and DOM storage on (the pages call back into
 * the app and are sent language and theme by script).
 */
fun WebView.applyDefaultSettings() {
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
}

@JvmName("applyDefaultSettingsTo")
fun applyDefaultSettings(webView: WebView) = webView.applyDefaultSettings()
