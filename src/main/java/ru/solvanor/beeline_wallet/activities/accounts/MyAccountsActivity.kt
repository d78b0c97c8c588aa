/*
 * Lists the user's saved payment methods, leaving out the DOS and BEELINE types, and lets the user
 * remove cards or add new ones. The list comes from CacheHelper each time the screen resumes.
 * Network results go into that cache first and are then pushed to the adapter. Deleting works in
 * steps: a click handler stores selectedPaymentMethod, a confirm dialog asks the user, the server
 * call runs, and then that id is removed from the cache. An added Elcart card goes through the
 * Elcard SDK, then saveElcart, then getPaymentMethods, which caches the fresh list and closes the
 * screen.
 */
package ru.solvanor.beeline_wallet.activities.accounts

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.jallevan.elcard.sdk.api.ElcardAPI
import com.jallevan.elcard.sdk.api.ElcardResultCallback
import com.r0adkll.slidr.Slidr
import kotlinx.android.synthetic.main.activity_my_accounts.*
import retrofit2.Response
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.activities.visamc.VisaWebViewActivity
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.dialogs.ConfirmDialog
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.dialogs.listeners.OnConfirmListener
import ru.solvanor.beeline_wallet.dialogs.selectbottomsheet.SelectBottomSheet
import ru.solvanor.beeline_wallet.dialogs.selectbottomsheet.SelectBottomSheetListener
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentCard
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.VisaProvider
import ru.solvanor.beeline_wallet.extensions.isIn
import ru.solvanor.beeline_wallet.extensions.setVisible
import ru.solvanor.beeline_wallet.listeners.AddAccountListeners
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.listeners.OnItemClickListener
import ru.solvanor.beeline_wallet.utils.DialogUtils

/**
 * Acts as the adapter's click and long-click listener, as the item-position click listener, and as
 * the listener for AddAccount's add-card actions.
 */
class MyAccountsActivity : ToolbarActivity(), OnAdapterItemClickListener<PaymentMethod>,
    AddAccountListeners,
    OnItemClickListener {

    /**
     * Only onAddAccountClick sets this to true, and updatePaymentMethods clears it. onResume
     * checks it to decide whether to refetch after returning from AddAccountActivity.
     */
    private var needToUpdatePaymentMethod: Boolean = false
    private lateinit var accountAdapter: MyAccountsAdapter
    /**
     * The card whose deletion is in progress. onDeleteCardSuccess reads it with !!, so onItemClick
     * or onAdapterItemLongClick must set it before any delete call starts.
     */
    private var selectedPaymentMethod: PaymentMethod? = null

    /**
     * Used after an Elcart save. On success it caches the server list and finishes the activity.
     * Network errors show the connection-error toast instead.
     */
    private fun getPaymentMethods() {
        val disposable = App.getWalletAPI(this).getMyPaymentMethods()
            .compose(ObserveOnMainThread())
            .subscribe(
                { onGetCardsSuccess(it) },
                { onApiCallErrorAdd(it) }
            )
        apiCall(disposable)
    }

    /**
     * Reads the cache on every resume. When nothing is left after filtering, it hides the header
     * and the list and leaves the adapter untouched.
     */
    private fun initData() {
        val sData = CacheHelper.getPaymentMethods(this)
            .filterNot { it.type == AccountType.DOS }
            .filterNot { it.type == AccountType.BEELINE }
            .toMutableList()
        if (sData.isEmpty()) {
            yourCards.setVisible(false)
            yourAccountsRecyclerView.setVisible(false)
        } else {
            yourCards.setVisible(true)
            yourAccountsRecyclerView.setVisible(true)
            accountAdapter.items = sData
            accountAdapter.notifyItemsChanged()
        }
    }

    /**
     * Must run after setContentView because it touches the synthetic views. It also creates
     * accountAdapter, which initData in onResume needs, and onCreate always runs before onResume.
     */
    private fun initUI() {
        val addAccount = AddAccount()
        addAccount.listeners = this
        addAccount.init(this, disposables)
        accountAdapter = MyAccountsAdapter(this)
        yourAccountsRecyclerView.layoutManager = LinearLayoutManager(applicationContext)
        yourAccountsRecyclerView.adapter = accountAdapter
        accountAdapter.listener = this
    }

    private fun onAddAccountClick() {
        needToUpdatePaymentMethod = true
        startActivity(Intent(this, AddAccountActivity::class.java))
    }

    /**
     * Shared by both delete calls. It always shows the delete-failure message.
     */
    private fun onApiCallError(e: Throwable) {
        progressDialog.dismiss()
        Toast.makeText(this, R.string.cannot_delete_card, Toast.LENGTH_SHORT).show()
        e.printStackTrace()
    }

    private fun onApiCallErrorAdd(e: Throwable) {
        progressDialog.dismiss()
        e.printStackTrace()
        Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show()
    }

    /**
     * On SUCCESS the progress dialog stays open while getPaymentMethods runs. A null body gives a
     * null status, so it takes the else branch and shows a null message.
     */
    private fun onCardSaveSuccess(response: Response<ResponseModel<PaymentCard>>) {
        if (response.body()?.status == ServerStatus.SUCCESS) {
            getPaymentMethods()
        } else {
            progressDialog.dismiss()
            Toast.makeText(this, response.body()?.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * After a successful delete, the list is updated locally from selectedPaymentMethod's id
     * rather than fetched again. A failed status with a null body shows the fallback message.
     */
    private fun onDeleteCardSuccess(response: Response<ResponseModel<Any>>) {
        progressDialog.dismiss()
        if (response.body()?.status == ServerStatus.SUCCESS) {
            Toast.makeText(this, R.string.card_deleted_successfully, Toast.LENGTH_SHORT).show()
            updateMyCards(selectedPaymentMethod!!.id)
        } else {
            Toast.makeText(this, response.body()?.message ?: getString(R.string.cannot_delete_card), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * On a SUCCESS status the activity finishes, so this screen is not refreshed. Otherwise the
     * progress dialog is closed and a message is shown.
     */
    private fun onGetCardsSuccess(response: Response<ResponseModel<List<PaymentMethod>>>) {
        if (response.body()?.status == ServerStatus.SUCCESS) {
            CacheHelper.savePaymentMethods(this, response.body()!!.data)
            Toast.makeText(this, getString(R.string.new_payment_method_successfully_added), Toast.LENGTH_SHORT).show()
            finish()
        } else {
            progressDialog.dismiss()
            Toast.makeText(this, response.body()?.message ?: getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * sort() relies on PaymentMethod's natural ordering. The full sorted list, including DOS and
     * BEELINE, is cached, while the adapter only gets the filtered subset.
     */
    private fun onGetPaymentMethodsSuccess(response: Response<ResponseModel<List<PaymentMethod>>>) {
        if (response.body()?.status == ServerStatus.SUCCESS) {
            val paymentMethods = response.body()!!.data
            val paymentMethodMutableList = paymentMethods.toMutableList()
            paymentMethodMutableList.sort()
            CacheHelper.savePaymentMethods(this, paymentMethodMutableList)
            val data = paymentMethodMutableList.filter { it.type != AccountType.DOS && it.type != AccountType.BEELINE }
            accountAdapter.items = data.toMutableList()
            accountAdapter.notifyItemsChanged()
        }
    }

    /**
     * Refresh failures are only logged, and the screen keeps showing the cached data.
     */
    private fun onPaymentMethodsError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * The active method is read once, when the dialog is built, and compared by equality when the
     * user confirms. The active method cannot be deleted; the user gets an alert instead.
     */
    private fun onUserWantToDeleteCrd(paymentMethod: PaymentMethod) {
        val activePaymentMethod = CacheHelper.getActivePaymentMethod(this)
        ConfirmDialog(
            this,
            getString(R.string.do_you_want_to_delete_card),
            getString(R.string.you_card_will_be_deleted),
            getString(R.string.delete),
            object : OnConfirmListener {
                override fun onConfirm() {
                    if (paymentMethod != activePaymentMethod) {
                        // Only ELCART uses its own endpoint. Every other type goes through the
                        // Visa/Mastercard delete.
                        when (paymentMethod.type) {
                            AccountType.ELCART -> {
                                deleteElcart(paymentMethod.id)
                            }

                            else -> {
                                deleteVisaMastercard(paymentMethod.id)
                            }
                        }
                    } else {
                        DialogUtils.showAlertDialog(
                            this@MyAccountsActivity,
                            getString(R.string.account_selected),
                            getString(R.string.change_payment_method_to_delete)
                        )
                    }
                }
            }).show()
    }

    /**
     * Example: cached ids [1, 2, 3] with deletedMethodId 2 become [1, 3] in the cache. The adapter
     * then gets that list minus any DOS or BEELINE entries.
     */
    private fun updateMyCards(deletedMethodId: Int) {
        val methods = CacheHelper.getPaymentMethods(this).filter { it.id != deletedMethodId }
        CacheHelper.savePaymentMethods(this, methods)
        val methodsFiltered = methods
            .filterNot { it.type == AccountType.DOS }
            .filterNot { it.type == AccountType.BEELINE }
        accountAdapter.items = methodsFiltered.toMutableList()
        accountAdapter.notifyItemsChanged()
    }

    private fun updatePaymentMethods() {
        // The flag is cleared before the request, so a later resume does not refetch even if this
        // call fails.
        needToUpdatePaymentMethod = false
        val disposable = App.getWalletAPI(this).getMyPaymentMethods()
            .compose(ObserveOnMainThread())
            .subscribe(
                { onGetPaymentMethodsSuccess(it) },
                { onPaymentMethodsError(it) }
            )
        apiCall(disposable)
    }


    /**
     * The SDK result is ignored once the activity is finishing. Otherwise the progress dialog
     * opens, and unless the bundle's "cancelled" flag is set, the "card_data" string is passed to
     * saveElcart. A missing string throws at the !!.
     */
    override fun addElcart() {
        ElcardAPI.bindCard(this, object: ElcardResultCallback {
            override fun onResult(code: Long, data: Bundle, reason: Throwable?) {
                when {
                    isFinishing -> {
                    }
                    else -> {
                        progressDialog.show()
                        if (!data.getBoolean("cancelled")) {
                            saveElcart(data.getString("card_data")!!)
                        } else {
                            progressDialog.dismiss()
                        }
                    }
                }
            }
        })

    }

    /**
     * Shows four bank names, but every choice, KKB or not, maps to VisaProvider.EPAY. That
     * provider is passed to VisaWebViewActivity under the "provider" extra.
     */
    override fun addVisaOrMasterCard() {
        val selectBottomSheet = SelectBottomSheet<String>()
        selectBottomSheet.init(
            getString(R.string.which_bank_your_card_was_emit),
            object : SelectBottomSheetListener<String> {
                override fun onItemSelected(item: String) {
                    val provider = when (item) {
                        getString(R.string.kkb_bank) -> VisaProvider.EPAY
                        else -> VisaProvider.EPAY
                    }
                    startActivity(
                        Intent(this@MyAccountsActivity.applicationContext, VisaWebViewActivity::class.java)
                            .putExtra("provider", provider)
                    )
                }
            },
            listOf(
                getString(R.string.demirbank),
                getString(R.string.optimabank),
                getString(R.string.kkb_bank),
                getString(R.string.other_bank)
            )
        )
        selectBottomSheet.show(supportFragmentManager, "selector")
    }

    /**
     * The progress dialog shown here is dismissed by onDeleteCardSuccess or onApiCallError.
     */
    fun deleteElcart(cardID: Int) {
        progressDialog.show()
        val disposable = App.getWalletAPI(this).deleteElcart(cardID)
            .compose(ObserveOnMainThread())
            .subscribe(
                { onDeleteCardSuccess(it) },
                { onApiCallError(it) }
            )
        apiCall(disposable)
    }

    /**
     * Mirrors deleteElcart but calls the Visa/Mastercard endpoint with the method id.
     */
    fun deleteVisaMastercard(methodId: Int) {
        progressDialog.show()
        val disposable = App.getWalletAPI(this).deleteVisaCard(methodId)
            .compose(ObserveOnMainThread())
            .subscribe(
                { onDeleteCardSuccess(it) },
                { onApiCallError(it) }
            )
        apiCall(disposable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Slidr attaches slide-to-close behaviour to the activity before its layout is set.
        Slidr.attach(this)
        setContentView(R.layout.activity_my_accounts)

        // initUI has to come after setContentView so the synthetic view references resolve.
        initUI()
    }


    /**
     * Unlike the long-click path, this prompts for deletion whatever the item's type is.
     */
    override fun onItemClick(position: Int) {
        selectedPaymentMethod = accountAdapter.items[position]
        onUserWantToDeleteCrd(selectedPaymentMethod!!)
    }

    override fun onResume() {
        super.onResume()
        // The cached list is always redrawn first, and then a refetch runs only when the flag was
        // set.
        initData()
        if (needToUpdatePaymentMethod) {
            updatePaymentMethods()
        }
    }

    /**
     * Expects the progress dialog shown in addElcart to still be open. onCardSaveSuccess or
     * onApiCallErrorAdd closes it.
     */
    fun saveElcart(cardHash: String) {
        val disposable = App.getWalletAPI(this).addElcart(cardHash)
            .compose(ObserveOnMainThread())
            .subscribe(
                { onCardSaveSuccess(it) },
                { onApiCallErrorAdd(it) }
            )
        apiCall(disposable)
    }

    /**
     * Plain taps through this interface do nothing. Deletion comes from long clicks or
     * onItemClick.
     */
    override fun onAdapterItemClick(item: PaymentMethod) {}

    /**
     * Stores the item and returns true, consuming the event, only for VISA, MASTERCARD and ELCART.
     * Other types return false without prompting.
     */
    override fun onAdapterItemLongClick(item: PaymentMethod): Boolean {
        selectedPaymentMethod = item
        return if (item.type.isIn(
                listOf(
                    AccountType.VISA,
                    AccountType.MASTERCARD,
                    AccountType.ELCART
                )
            )
        ) {
            onUserWantToDeleteCrd(item)
            true
        } else {
            false
        }
    }

}
