/*
 * Shows a payment completion page or a receipt page in a WebView, loading a URL whose query string
 * carries the payment's requisite, bill, date and agent details. The companion factories put them
 * and the page choice in the arguments, which the system keeps when it makes the fragment anew, and
 * onViewCreated then calls initUI, which reads them. The listener is passed only by newInstance and
 * is not kept, so only the finish-page variant made by it hands control back when the wallet home
 * URL is opened.
 */
package ru.solvanor.beeline_wallet.features.payment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import java.util.Date
import kotlinx.android.synthetic.main.fragment_pay_three_web.view.*
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.enums.ServiceProvider
import ru.solvanor.beeline_wallet.extendclasses.webview.BalanceWebViewClient
import ru.solvanor.beeline_wallet.extendclasses.webview.applyDefaultSettings
import ru.solvanor.beeline_wallet.fragments.DisposableFragment
import ru.solvanor.beeline_wallet.listeners.PayListener
import ru.solvanor.beeline_wallet.utils.DateUtil

class LoviReceiptFragment : DisposableFragment() {

    private val requisite get() = requireArguments().getString("requisite")
    private val bill get() = requireArguments().getString("bill")
    private val date get() = Date(requireArguments().getLong("date"))
    /**
     * True selects the "/done" page and false selects "/receipt"; only newInstanceForReceipt sets
     * it to false.
     */
    private val finishPage get() = requireArguments().getBoolean("finishPage")
    private var listener: PayListener? = null

    private fun initUI() {
        view?.apply {
            applyDefaultSettings(webView)

            webView.webViewClient = object : BalanceWebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Both forms of the home URL, with and without a trailing slash, are caught.
                    // When no listener is set, the URL goes to the base client instead.
                    if ((url == "https://wallet.example" || url == "https://wallet.example/") && listener != null) {
                        listener?.goToMainPage()
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
            // The server of the active payment method decides which agent name string is sent
            // below.
            val isUmai = CacheHelper.getActivePaymentMethod(this@LoviReceiptFragment.context).type.server.isUmai()
            val provider = if (isUmai) ServiceProvider.Umai else ServiceProvider.Dos
            val page = if (finishPage) {
                "/done"
            } else {
                "/receipt"
            }
            // The Uri builder encodes each query value, so captions and phone numbers with spaces
            // or "+" reach the page intact.
            val uri = Uri.parse("https://receipt-webview.example" + page).buildUpon()
                    .appendQueryParameter("lang", GlobalContext.currentLanguage)
                    .appendQueryParameter("phoneNumber", GlobalContext.numberPhoneRegistration)
                    .appendQueryParameter("caption", getString(R.string.balancekg_info))
                    .appendQueryParameter("requisite", requisite)
                    .appendQueryParameter("bill", bill)
                    .appendQueryParameter("date", DateUtil.formatLong(date))
                    .appendQueryParameter("agent", getString(if (isUmai) R.string.sky_mobile else R.string.doscredo_bank))
                    .appendQueryParameter("payment_system", getString(R.string.balancekg))
                    .appendQueryParameter("payment_method", getString(R.string.ls_number, GlobalContext.numberPhoneRegistration))
                    .build()
            webView.loadUrl(uri.toString())
        }
    }

    /**
     * Must run before initUI, because initUI reads the arguments it sets.
     */
    private fun setData(requisite: String, bill: String, date: Date, finishPage: Boolean) {
        arguments = Bundle().apply {
            putString("requisite", requisite)
            putString("bill", bill)
            putLong("date", date.time)
            putBoolean("finishPage", finishPage)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pay_three_web, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because initUI works through view?.apply; a null view would skip the whole
        // load without any error.
        initUI()
    }

    companion object {

        /**
         * Finish-page variant. The listener lets the page's home link return to the main screen.
         */
        fun newInstance(requisite: String, bill: String, date: Date, listener: PayListener) =
            LoviReceiptFragment().apply {
                setData(requisite, bill, date, true)
                this.listener = listener
            }

        /**
         * Receipt-only variant with no listener, so a home-URL link loads in the WebView like any
         * other URL.
         */
        fun newInstanceForReceipt(requisite: String, bill: String, date: Date) =
                LoviReceiptFragment().apply {
                    setData(requisite, bill, date, false)
                }
    }
}
