/*
 * Lets the user add a payment card. It offers only the card types that remote config leaves
 * enabled and confirms each choice in an alert before starting the flow for that type. An Elcart
 * goes through ElcardAPI.bindCard, and the returned card hash is sent to the wallet API. On
 * success the full payment-method list is fetched again, cached and the screen closes. Visa and
 * Mastercard open a bank picker and then VisaWebViewActivity. Every network error ends in
 * onApiCallError, which hides the progress dialog and shows a connection toast.
 */
package ru.solvanor.beeline_wallet.activities.accounts

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.jallevan.elcard.sdk.api.ElcardAPI
import com.jallevan.elcard.sdk.api.ElcardResultCallback
import com.r0adkll.slidr.Slidr
import retrofit2.Response
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.RemoteConfigs
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.activities.visamc.VisaWebViewActivity
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.dialogs.selectbottomsheet.SelectBottomSheet
import ru.solvanor.beeline_wallet.dialogs.selectbottomsheet.SelectBottomSheetListener
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentCard
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.VisaProvider
import ru.solvanor.beeline_wallet.listeners.DialogListener
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.utils.DialogUtils

/**
 * The screen is its own adapter click listener, so a tap on a type row arrives in
 * onAdapterItemClick.
 */
class AddAccountActivity : ToolbarActivity(), OnAdapterItemClickListener<AccountType> {

    /**
     * This is lateinit and is assigned only in initUI, so reading it earlier throws.
     */
    private lateinit var accountTypesAdapter: AccountTypesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Slidr.attach(this)
        setContentView(R.layout.activity_add_account)

        // initUI must run first because initData writes into the adapter that initUI creates.
        initUI()
        initData()
    }

    private fun initUI() {
        accountTypesAdapter = AccountTypesAdapter().apply {
            listener = this@AddAccountActivity
        }
        findViewById<RecyclerView>(R.id.addRecyclerView).adapter = accountTypesAdapter
    }

    private fun initData() {
        val accounts = ArrayList<AccountType>()

        // With Elcart enabled and Visa disabled the list is just [ELCART]; with both enabled it is
        // [ELCART, VISA, MASTERCARD].
        if (!RemoteConfigs.elcartDisabled)
            accounts.add(AccountType.ELCART)

        if (!RemoteConfigs.visaDisabled) {
            accounts.add(AccountType.VISA)
            accounts.add(AccountType.MASTERCARD)
        }

        with(accountTypesAdapter) {
            items = accounts
            notifyItemsChanged()
        }
    }

    /**
     * NONE, BEELINE and DOS are never offered by initData, so they have no add flow.
     */
    private fun addCard(item: AccountType) {
        when(item) {
            AccountType.NONE, AccountType.BEELINE, AccountType.DOS -> {
                // do nothing
            }

            AccountType.ELCART -> addElcart()
            AccountType.VISA -> addVisaOrMasterCard()
            AccountType.MASTERCARD -> addVisaOrMasterCard()
        }
    }

    private fun addElcart() {
        val resultCallback = object : ElcardResultCallback {

            override fun onResult(result: Long, data: Bundle, error: Throwable?) {
                // Results that arrive after the activity has started finishing are ignored, so no
                // dialog is shown on a closing window.
                if (!isFinishing) {
                    progressDialog.show()
                    // On cancel the dialog is dismissed at once; otherwise it stays up until the
                    // save-and-reload chain ends.
                    if (data.getBoolean("cancelled"))
                        progressDialog.dismiss()
                    else {
                        val cardHash = data.getString("card_data")!!
                        // The "card_data" value from the SDK bundle is passed to the backend as
                        // the card hash.
                        saveElcart(cardHash)
                    }
                }
            }
        }

        ElcardAPI.bindCard(this, resultCallback)
    }

    private fun addVisaOrMasterCard() {
        val selector = SelectBottomSheet<String>().apply {
            val title = this@AddAccountActivity.getString(R.string.which_bank_your_card_was_emit)
            val values = listOf(
                this@AddAccountActivity.getString(R.string.demirbank),
                this@AddAccountActivity.getString(R.string.optimabank),
                this@AddAccountActivity.getString(R.string.kkb_bank),
                this@AddAccountActivity.getString(R.string.other_bank)
            )

            val listener = object : SelectBottomSheetListener<String> {
                override fun onItemSelected(item: String) {

                    val provider = when(item) {
                        getString(R.string.kkb_bank) -> VisaProvider.EPAY
                        else -> VisaProvider.EPAY
                    }

                    // The chosen provider reaches VisaWebViewActivity under the "provider" extra.
                    val intent = Intent(this@AddAccountActivity, VisaWebViewActivity::class.java).apply {
                        putExtra("provider", provider)
                    }

                    startActivity(intent)
                }
            }

            // init receives the title, the listener and the four bank labels; item comparison in
            // the listener uses the same localized strings.
            init(title, listener, values)
        }

        selector.show(supportFragmentManager, "selector")
    }

    fun saveElcart(cardHash: String) {
        val walletAPI = App.getWalletAPI(this)

        val observable = walletAPI.addElcart(cardHash)
            .compose(ObserveOnMainThread())

        // Success and failure are routed to the handlers below, and the subscription is handed to
        // apiCall from the base activity.
        val single = observable.subscribe(::onCardSaveSuccess, ::onApiCallError)

        apiCall(single)
    }

    /**
     * This reload runs only after a successful Elcart save, so the cache picks up the new card.
     */
    private fun getPaymentMethods() {
        val walletAPI = App.getWalletAPI(this)

        val observable = walletAPI.getMyPaymentMethods()
            .compose(ObserveOnMainThread())

        val single = observable.subscribe(::onGetCardsSuccess, ::onApiCallError)

        apiCall(single)
    }

    // Listeners
    override fun onAdapterItemClick(item: AccountType) {
        val title = getString(R.string.attention)
        val message = getString(R.string.your_card_must_have_online_aquiring)

        val listener = object : DialogListener {
            override fun onButtonClick() {
                addCard(item)
            }
        }

        // addCard runs only from this dialog's button, so every card type needs the acquiring
        // confirmation first.
        DialogUtils.showAlertDialog(this, title, message, listener)
    }

    // API calls
    private fun onCardSaveSuccess(response: Response<ResponseModel<PaymentCard>>) {
        // A null body or any non-SUCCESS status counts as failure, and the toast shows the server
        // message when there is one.
        if (response.body()?.status == ServerStatus.SUCCESS)
            getPaymentMethods()
        else {
            progressDialog.dismiss()
            Toast.makeText(this, response.body()?.message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun onGetCardsSuccess(response: Response<ResponseModel<List<PaymentMethod>>>) {
        val body = response.body()
        if (body?.status == ServerStatus.SUCCESS) {
            // The fetched list is written to the cache before the screen finishes.
            CacheHelper.savePaymentMethods(this, body.data)
            Toast.makeText(this, getString(R.string.new_payment_method_successfully_added), Toast.LENGTH_SHORT).show()

            finish()
        } else {
            progressDialog.dismiss()
            Toast.makeText(this, body?.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Any thrown error, whether from the save or from the reload, gets the same connection-error
     * toast.
     */
    private fun onApiCallError(error: Throwable) {
        progressDialog.dismiss()
        error.printStackTrace()
        Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show()
    }
}
