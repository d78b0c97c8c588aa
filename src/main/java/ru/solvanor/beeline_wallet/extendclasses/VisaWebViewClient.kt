/*
 * Watches a card payment page in a WebView and reports the outcome to a VisaWebViewListener. Both
 * shouldInterceptRequest overloads pass each requested URL to canDispatch, which notes auth pages
 * and ends the flow at the success or fail URL. Page start and finish events are forwarded for
 * loading state. The flags are never reset, so one instance serves one payment.
 */
package ru.solvanor.beeline_wallet.extendclasses

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import ru.solvanor.beeline_wallet.activities.visamc.VisaWebViewListener

class VisaWebViewClient(
    private val visaWebViewListener: VisaWebViewListener,
    val successUrl: String,
    val failUrl: String,
    val bill: String
) :
    WebViewClient() {

    /**
     * This is set on reaching the success or fail URL, after which every URL is ignored, so the
     * listener gets at most one outcome.
     */
    private var finished = false
    /**
     * Success is reported only if an AUTH_URLS page was requested before the success URL;
     * otherwise onVisaError is called.
     */
    private var paymentAuthProcessed: Boolean = false

    /**
     * Returns true only for the request that matches successUrl or failUrl. Matching is exact
     * string equality, so a different query string or a trailing slash does not match.
     */
    private fun canDispatch(context: Context, url: String): Boolean {
        if (finished) return false
        if (AUTH_URLS.contains(url)) {
            paymentAuthProcessed = true
        }
        if (url == successUrl) {
            finished = true
            (context as Activity).runOnUiThread {
                if (paymentAuthProcessed)
                    visaWebViewListener.onVisaSuccess(bill)
                else visaWebViewListener.onVisaError()
            }
            return true
        } else if (url == failUrl) {
            finished = true
            (context as Activity).runOnUiThread {
                visaWebViewListener.onVisaError()
            }
            return true
        }
        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        visaWebViewListener.onPageLoaded()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        visaWebViewListener.onPageStartLoading()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        val context = view.context
        // Both branches end up loading normally, and the call exists for its side effects on the
        // flags and listener.
        if (canDispatch(context, request.url.toString())) return null
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        val context = view.context
        if (canDispatch(context, url)) return null
        return super.shouldInterceptRequest(view, url)
    }

    /**
     * This is initialized during construction, before any request callback can read it.
     */
    private val AUTH_URLS = setOf(
        "https://epay.kkb.kz/jsp/payment/auth.jsp",
        "https://epay.kkb.kz/jsp/hbpay/auth.jsp",
        "https://testpay.kkb.kz/jsp/hbpay/auth.jsp",
        "https://testpay.kkb.kz/jsp/payment/auth.jsp"
    )
}
