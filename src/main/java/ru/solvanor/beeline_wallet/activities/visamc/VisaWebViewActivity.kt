/*
 * Hosts the card-binding web page for a VisaProvider. On create, the view model is asked for form
 * data. When that data arrives, the WebView posts it to the form's action URL through a
 * VisaWebViewClient that reports to a VisaWebViewListener. An error or success on the page goes
 * through the same path as the back key and asks the view model to check the card. The activity
 * finishes only when that check reaches FINISHED, after sending a balance-update broadcast.
 */
package ru.solvanor.beeline_wallet.activities.visamc

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.api.WalletAPI
import ru.solvanor.beeline_wallet.entities.VisaProvider
import ru.solvanor.beeline_wallet.extendclasses.VisaWebViewClient
import ru.solvanor.beeline_wallet.repositories.MicroLoanBaseRepository
import ru.solvanor.beeline_wallet.view_models.VisaPayViewModel
import ru.solvanor.beeline_wallet.views.toast

class VisaWebViewActivity : ToolbarActivity() {
    private lateinit var mViewModel: VisaPayViewModel
    private lateinit var postDataBuilder: EpayPostDataBuilder
    private lateinit var webWebClient: VisaWebViewClient
    private lateinit var visaWebViewListener: VisaWebViewListener
    private lateinit var provider: VisaProvider
    private lateinit var webSettings: WebSettings

    /**
     * Shows the WebView and hides the progress bar; showProgress does the reverse, so only one of
     * the two is visible at a time.
     */
    private fun hideProgress() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
    }

    private fun initObserver() {
        visaWebViewListener = object : VisaWebViewListener {
            override fun onPageLoaded() {
                hideProgress()
            }

            override fun onPageStartLoading() {
                showProgress()
            }

            override fun onVisaError() {
                toast(
                    this@VisaWebViewActivity,
                    getString(R.string.payment_card_add_error)
                )
                // Both outcomes show a toast and then go through onBackPressed, so the card check
                // runs instead of the screen closing at once.
                onBackPressed()
            }

            override fun onVisaSuccess(bill: String) {
                toast(
                    this@VisaWebViewActivity,
                    getString(R.string.payment_card_added_successfully_wait_some_time)
                )
                onBackPressed()
            }
        }
    }

    private fun initUI() {
        // The intent must carry a VisaProvider under the "provider" key, because the cast admits
        // no null.
        provider = intent?.extras?.get("provider") as VisaProvider
        setupViewModel(provider)
        val walletAPI: WalletAPI = App.getWalletAPI(this)
        // Starts the request whose result reaches setupWebView through the observer registered in
        // setupViewModel.
        mViewModel.getDataForRegisterCard(walletAPI, provider)
        title = getString(R.string.card_binding)
        // This runs after the observers are registered but before they can receive anything, since
        // LiveData delivers only to started observers. So the listener that setupWebView reads is
        // already set by then.
        initObserver()
    }

    private fun setupViewModel(provider: VisaProvider) {
        mViewModel = ViewModelProvider(this).get(VisaPayViewModel::class.java)

        mViewModel.dataForRegisterCard.observe(this, Observer { dataForCardRegister ->
            setupWebView(dataForCardRegister, provider)
        })

        // Only LOADING and SUCCESS change the views; any other status leaves them as they are.
        mViewModel.status.observe(this, Observer { status ->
            when (status) {
                MicroLoanBaseRepository.RequestStatus.LOADING -> {
                    showProgress()
                }
                MicroLoanBaseRepository.RequestStatus.SUCCESS -> {
                    hideProgress()
                }
                else -> {

                }
            }
        })

        mViewModel.cardCheckedStatus.observe(this, Observer { status ->
            when (status) {
                // While the check runs, the toolbar is hidden and a waiting message is shown.
                CheckCardStatus.STARTED -> {
                    hideToolbar()
                    val waitText: TextView = findViewById(R.id.waitText)
                    waitText.visibility = View.VISIBLE
                }
                // The WebView is destroyed and a balance-update broadcast is sent before the
                // activity closes.
                CheckCardStatus.FINISHED -> {
                    findViewById<WebView>(R.id.webView).destroy()
                    sendBroadcast(Intent("balance.kg.balance_update_needed_event"))
                    finish()
                }
                else -> {

                }
            }
        })
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(dataForCardRegister: Map<String, String>, provider: VisaProvider) {
        postDataBuilder = EpayPostDataBuilder(dataForCardRegister)
        // The provider names which entries of the form data hold the success and failure URLs.
        // When an entry is missing, a localhost URL is used instead, and both URLs go to
        // VisaWebViewClient together with the listener.
        val successUrlField = postDataBuilder.data[provider.successUrlField]
            ?: "http://localhost/success"
        val failUrlField =
            postDataBuilder.data[provider.failUrlField] ?: "http://localhost/failure"
        webWebClient = VisaWebViewClient(
            visaWebViewListener,
            successUrlField,
            failUrlField,
            ""
        )
        webSettings = findViewById<WebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.displayZoomControls = false
        findViewById<WebView>(R.id.webView).webViewClient = webWebClient
        // Sends the form as a POST body built from every map entry, including the action entry
        // itself.
        findViewById<WebView>(R.id.webView).postUrl(
            postDataBuilder.url,
            postDataBuilder.build()
        )
        // The progress bar stays up until the listener's onPageLoaded swaps it for the page.
        showProgress()
    }

    private fun showProgress() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<WebView>(R.id.webView).visibility = View.GONE
    }

    // Leaving the screen starts the card check; the activity finishes once it is done
    override fun onBackPressed() {
        // No second check starts while a request is still loading. Because super is never called
        // here, the back key by itself never closes the screen.
        if (mViewModel.status.value != MicroLoanBaseRepository.RequestStatus.LOADING) {
            val walletAPI: WalletAPI = App.getWalletAPI(this)
            mViewModel.checkVisaCard(walletAPI)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_epay)
        initUI()
    }
}
