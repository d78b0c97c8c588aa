/*
 * Runs a payment's 3DSecure confirmation page inside a WebView. newInstance sets the service and
 * payment model. onViewCreated builds a new repo and observes its live data, and onStart asks that
 * repo for the form data once. The data is posted into the WebView through a VisaWebViewClient,
 * which is given this fragment as its listener. Any failure logs a failed payment, shows a toast
 * and closes the page. Success broadcasts an event, logs the payment and hands the result to the
 * listener.
 */
package ru.solvanor.beeline_wallet.features.payment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import io.reactivex.disposables.CompositeDisposable

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.visamc.EpayPostDataBuilder
import ru.solvanor.beeline_wallet.activities.visamc.VisaWebViewListener
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PayModel
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.entities.VisaProvider
import ru.solvanor.beeline_wallet.extendclasses.VisaWebViewClient
import ru.solvanor.beeline_wallet.listeners.PayListener

class FragmentPay3DS : Fragment(R.layout.fragment_pay_two_with_3ds),
        VisaWebViewListener {

    /**
     * A new repo is made each time the view is created, and onStart reads it.
     */
    private lateinit var repo: FragmentPay3DSRepo

    /**
     * Both are assigned only in newInstance and are read when logging results and opening the
     * finish page.
     */
    private lateinit var payModel: PayModel
    private lateinit var service: Service

    /**
     * The repo's request is added here, so clearing this disposes it.
     */
    private val disposables = CompositeDisposable()

    private lateinit var progress: View
    private lateinit var webView: WebView

    /**
     * If null, success is still broadcast and logged, but no finish page opens.
     */
    var listener: PayListener? = null

    /**
     * Supplies the names of the fields that hold the success and failure URLs.
     */
    private val provider = VisaProvider.EPAY

    companion object {
        fun newInstance(
            service: Service,
            payModel: PayModel
        ): FragmentPay3DS {
            return FragmentPay3DS().apply {
                this.service = service
                this.payModel = payModel
            }
        }
    }

    private fun activePaymentMethod(): PaymentMethod {
        return CacheHelper.getActivePaymentMethod(context)
    }

    private fun closePage() {
        activity!!.onBackPressed()
    }

    private fun initRepo() {
        // The repo shares this fragment's CompositeDisposable, so onDestroyView's clear also
        // disposes the repo's request.
        repo = FragmentPay3DSRepo(context!!, disposables).apply {
            // The fragment is the lifecycle owner, so values arrive only while it is started.
            webViewData.observe(this@FragmentPay3DS, Observer { data ->
                loadWebView(data)
            })
            // A repo error counts as a failed payment: toast, log with the server's text, then
            // close.
            errorPayment.observe(this@FragmentPay3DS, Observer { error ->
                Toast.makeText(this@FragmentPay3DS.context, error, Toast.LENGTH_SHORT).show()
                App.logPaymentResult(
                        service.name,
                        payModel.amount.toString(),
                        "Fail",
                        error,
                        activePaymentMethod()
                )
                closePage()
            })
        }
    }

    private fun initUI(view: View) {
        progress = view.findViewById(R.id.progress)
        webView = view.findViewById(R.id.webView)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadWebView(dataForWebView: Map<String, String>) {
        val pd = EpayPostDataBuilder(dataForWebView)

        // Missing fields fall back to fixed localhost URLs, and a missing bill becomes an empty
        // string.
        val successUrl = pd.data[provider.successUrlField] as String? ?: "http://localhost/success"
        val failureUrl = pd.data[provider.failUrlField] as String? ?: "http://localhost/failure"
        val bill = pd.data["bill"] as String? ?: ""

        val webViewClient = VisaWebViewClient(
                this,
                successUrl,
                failureUrl,
                bill
        )

        // The client is set before postUrl, so the first load already goes through it.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = webViewClient
        // pd.build() is the POST body sent to pd.url.
        webView.postUrl(pd.url, pd.build())
    }

    /**
     * The client drives these two callbacks, which hide and show the spinner around each page
     * load.
     */
    override fun onPageLoaded() {
        progress.visibility = View.GONE
    }

    override fun onPageStartLoading() {
        progress.visibility = View.VISIBLE
    }

    override fun onStart() {
        super.onStart()
        // The flag survives stop and start on the same repo, so returning to the screen doesn't
        // send the request again. A recreated view gets a new repo and requests again.
        if (!repo.dataRequested) {
            repo.getDataFor3DSConfirmation(payModel)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The request is kept while the fragment is stopped, since onStart does not send it again;
        // its result waits in the live data until the fragment is started.
        disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
        initRepo()
    }

    /**
     * Logs a fixed message, unlike repo errors, which log the server's text.
     */
    override fun onVisaError() {
        App.logPaymentResult(
                service.name,
                payModel.amount.toString(),
                "Fail",
                "Ошибка подтверждения 3DSecure",
                activePaymentMethod()
        )

        Toast.makeText(context, R.string.cannot_make_a_payment, Toast.LENGTH_SHORT).show()

        closePage()
    }

    override fun onVisaSuccess(bill: String) {
        // Sent before logging and before the listener opens the finish page.
        context!!.sendBroadcast(Intent("balance.kg.payment_made_event"))

        App.logPaymentResult(
                service.name,
                payModel.amount.toString(),
                "Success",
                null,
                activePaymentMethod()
        )

        // Account, amount and image are asserted non-null here, so a null value throws instead of
        // opening the page.
        listener?.openFinishPage(
                payModel.account!!,
                service.name,
                payModel.amount!!,
                bill,
                service.id,
                service.image!!
        )
    }
}
