/*
 * Lists the user's electricity service accounts and lets them add, open or delete one. onCreate
 * creates the view model before initUI, because initUI observes its accounts and progress
 * LiveData. Each new account list replaces the adapter contents, and the blocking progress dialog
 * appears only while nothing is listed yet. To add an account, the configured service codes are
 * matched against the current payment method before the add screen opens, and an OK result from it
 * triggers a reload. Tapping an account opens its details, and a long press asks for confirmation
 * before deleting it through the view model.
 */
package ru.solvanor.beeline_wallet.features.severelectro

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.r0adkll.slidr.Slidr
import kg.balance.commons.logger.EventData
import kotlinx.android.synthetic.main.severelectro_activity.*
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.Utils
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.dialogs.ConfirmDialog
import ru.solvanor.beeline_wallet.dialogs.SelectDialog
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.dialogs.listeners.OnConfirmListener
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.listeners.OnItemClickListener
import ru.solvanor.beeline_wallet.utils.ServicesUtil

class SeverElectroActivity : ToolbarActivity(), OnAdapterItemClickListener<ServiceAccount> {

    /**
     * Request code that ties the add-account screen's result back to this activity.
     */
    private val CODE_ADD_ACCOUNT = 12
    private lateinit var adapter: SeverElectroAccountsAdapter
    private lateinit var progress: CustomProgressFragmentDialog
    private lateinit var viewModel: SeverElectroActivityViewModel
    /**
     * Service codes offered when adding an account; each code is kept only if a service exists for
     * it under the current payment method.
     */
    private val electroServices = arrayOf("severelectro_bishkek")

    private fun initUI() {
        progress = CustomProgressFragmentDialog(this)
        gazAccountsRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SeverElectroAccountsAdapter()
        adapter.listener = this
        adapter.recyclerView = gazAccountsRecyclerView
        adapter.emptyElementsView = gazAccountsEmptyView
        gazAccountsRecyclerView.adapter = adapter

        // Each emitted list replaces the adapter items wholesale and is logged together with its
        // size.
        viewModel.accounts.observe(this, object : Observer<List<ServiceAccount>> {
            override fun onChanged(t: List<ServiceAccount>) {
                App.logEvent("Severelectro_Opened", EventData("Accounts", t.size))
                adapter.items = t
                adapter.notifyItemsChanged()
            }
        })
        viewModel.progress.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                val accounts = viewModel.accounts.value
                // The dialog shows only while loading with an empty or absent list; a reload over
                // accounts already on screen leaves it dismissed.
                if (t == true && (accounts == null || accounts.isEmpty())) {
                    progress.show()
                } else {
                    progress.dismiss()
                }
            }
        })
        addGazAccountBtn.setOnClickListener(object: View.OnClickListener
        { override fun onClick(view: View?) { onAddClicked() } })
    }

    private fun launchAddAccountActivity(serviceCode: String) {
        val intent = Intent(this, AddSeverElectroAccountActivity::class.java)
                .putExtra("service_code", serviceCode)
        startActivityForResult(intent, CODE_ADD_ACCOUNT)
    }

    private fun onAddClicked() {
        // Pairs each code with the service ServicesUtil finds for the view model's payment method,
        // keeping the code for the intent extra.
        val services = electroServices.map { code -> Pair(ServicesUtil.getServiceByCode(code, viewModel.paymentMethod), code) }
        val valuableServices = services.filter { p -> p.first != null }
        // The names come from the filtered list, so a position picked in the dialog indexes
        // valuableServices directly.
        val visibleServiceNames = Utils.toStringArray(valuableServices.map { p -> p.first!!.name })

        // With no usable service, the toast wording depends on whether the active payment method
        // is DOS. With exactly one, the chooser is skipped. With two or more, a SelectDialog
        // opens.
        when (valuableServices.size) {
            0 -> if (CacheHelper.getActivePaymentMethod(this).type == AccountType.DOS) {
                Toast.makeText(this, R.string.cannot_load_service_umai, Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this, R.string.cannot_load_service_balance, Toast.LENGTH_LONG).show()
            }
            1 -> {
                val firstService = valuableServices[0].second
                launchAddAccountActivity(firstService)
            }
            else -> {
                SelectDialog(this, getString(R.string.select_service), visibleServiceNames, 0, object : OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        val selectedCode = valuableServices[position].second
                        launchAddAccountActivity(selectedCode)
                    }
                }, true).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result reloads, so backing out of the add screen leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK)
            viewModel.updateAccounts()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Slidr adds swipe-to-close to this screen.
        Slidr.attach(this)
        setContentView(R.layout.severelectro_activity)
        val app = application
        // The factory passes in the Application the view model needs, and the view model must
        // exist before initUI registers its observers.
        viewModel = ViewModelProviders.of(this, SeverElectroActivityVMFactory(app)).get(SeverElectroActivityViewModel::class.java)
        initUI()
    }

    override fun onAdapterItemClick(item: ServiceAccount) {
        val intent = Intent(this, SeverElectroAccountInfoActivity::class.java)
                .putExtra("account", item)
        startActivity(intent)
    }

    override fun onAdapterItemLongClick(item: ServiceAccount): Boolean {
        ConfirmDialog(this,
                getString(R.string.do_you_want_to_delete_personal_account),
                getString(R.string.you_personal_account_will_be_deleted),
                getString(R.string.delete),
                object : OnConfirmListener {
                    override fun onConfirm() {
                        App.logEvent("Severelectro_Delete_Account")
                        viewModel.deleteAccount(item)
                    }
                })
                .show()
        // Reports the long press as handled as soon as the dialog is shown, before the user
        // confirms.
        return true
    }

}
