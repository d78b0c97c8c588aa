/*
 * Shows the user's saved water-service accounts and lets them add, delete or open one. The view
 * model supplies the account list and a loading flag, which this activity renders through the
 * adapter and a progress dialog. Tapping an account shows the dialog and hands the account number
 * to VodokanalSiteProcessor. Its listener then either opens VodokanalSendReadingsActivity with the
 * authorized user, cookies and request text, or shows an error toast. Adding runs through
 * AddVodokanalAccountActivity, and its RESULT_OK triggers a reload. A long press asks for
 * confirmation and then deletes the account through the view model.
 */
package ru.solvanor.beeline_wallet.features.vodokanal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.r0adkll.slidr.Slidr
import kg.balance.commons.logger.EventData
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.R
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
import ru.solvanor.beeline_wallet.views.toast

class VodokanalActivity : ToolbarActivity(), OnAdapterItemClickListener<ServiceAccount> {

    private lateinit var viewModel: VodokanalActivityViewModel
    private lateinit var adapter: VodokanalAccountsAdapter
    private lateinit var progress: CustomProgressFragmentDialog
    /**
     * Assigned at the end of onCreate, after its listener exists; the listener dismisses the
     * progress dialog on both outcomes, balancing the show in onAdapterItemClick.
     */
    private lateinit var processor: VodokanalSiteProcessor

    /**
     * Codes offered when adding an account. The repository filters loaded accounts by its own
     * list, so an account added under a code missing there would never appear in the list.
     */
    private val waterServices = arrayOf(
        "bishkek_vodocanal"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Slidr.attach(this)
        setContentView(R.layout.activity_vodokanal)
        val vmFactory = VodokanalActivityVMFactory(application)
        // Must be assigned before initUI, which observes its LiveData.
        viewModel = ViewModelProviders.of(this, vmFactory).get(
            VodokanalActivityViewModel::class.java
        )

        initUI()

        // Both callbacks dismiss the progress dialog first, so the dialog opened for a tap always
        // closes whatever the outcome.
        val listener = object : VodokanalSiteProcessorListener {
            override fun onSuccess(user: VodaLinkKgUser, cookies: String, requestText: String) {
                progress.dismiss()
                val intent = Intent(this@VodokanalActivity, VodokanalSendReadingsActivity::class.java)
                intent.putExtra("VODA_USER", user)
                intent.putExtra("COOKIES", cookies)
                intent.putExtra("REQUEST", requestText)

                startActivity(intent)
            }

            override fun onError(@StringRes error: Int) {
                progress.dismiss()
                toast(this@VodokanalActivity, error)
            }
        }

        processor = VodokanalSiteProcessor(listener)
    }

    private fun initUI() {
        progress = CustomProgressFragmentDialog(this)

        val recyclerView = findViewById<RecyclerView>(R.id.gazAccountsRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)

        adapter = VodokanalAccountsAdapter()
        adapter.listener = this
        adapter.recyclerView = findViewById<RecyclerView>(R.id.gazAccountsRecyclerView)
        adapter.emptyElementsView = findViewById<LinearLayout>(R.id.gazAccountsEmptyView)
        findViewById<RecyclerView>(R.id.gazAccountsRecyclerView).adapter = adapter

        // Runs on every emission, including each reload after an add or delete, so the open event
        // is logged with the current account count each time.
        viewModel.accounts.observe(this, Observer { list ->
            App.logEvent("Vodokanal_Opened", EventData("Accounts", list.count()))
            adapter.items = list
            adapter.notifyItemsChanged()
        })
        viewModel.progress.observe(this, Observer {
            // The blocking dialog appears only while loading with no accounts yet (null or empty);
            // for example, a reload while 3 accounts are shown dismisses it instead, leaving the
            // list usable.
            if (it && (viewModel.accounts.value == null || viewModel.accounts.value!!.isEmpty()))
                progress.show()
            else
                progress.dismiss()
        })

        findViewById<FloatingActionButton>(R.id.addGazAccountBtn).setOnClickListener {
            onAddClicked()
        }

    }

    private fun launchAddAccountActivity(serviceCode: String) {
        val intent = Intent(this, AddVodokanalAccountActivity::class.java)
        intent.putExtra("service_code", serviceCode)
        // onActivityResult does not check this request code; it reacts only to the result code.
        startActivityForResult(intent, 12)
    }

    private fun onAddClicked() {
        // Pairs each code with the service found for the active payment method and drops codes
        // that resolve to null. With the single code listed, the size is 0 or 1.
        val services = waterServices.map{ code ->  Pair(ServicesUtil.getServiceByCode(code, viewModel.paymentMethod), code)}.filter { it.first != null }

        val servicesNames = services.map { it.first!!.name }.toTypedArray()

        when (services.size) {
            0 -> {
                // When no service resolves, the message depends on the type of the active payment
                // method.
                if (CacheHelper.getActivePaymentMethod(this).type == AccountType.DOS)
                    Toast.makeText(this, R.string.cannot_load_service_umai, Toast.LENGTH_LONG)
                        .show()
                else
                    Toast.makeText(this, R.string.cannot_load_service_balance, Toast.LENGTH_LONG)
                        .show()
            }
            1 -> launchAddAccountActivity(services[0].second)
            else -> {
                // Reached only with two or more codes. The dialog position indexes services
                // directly, because servicesNames was built from it in the same order.
                val dialog = SelectDialog(
                    this,
                    getString(R.string.select_service),
                    servicesNames,
                    0,
                    object : OnItemClickListener {
                        override fun onItemClick(position: Int) {
                            val code = services[position].second
                            launchAddAccountActivity(code)
                        }
                    },
                    true
                )
                dialog.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK reloads the list, whatever the request code; other results leave the list
        // unchanged.
        when (resultCode) {
            Activity.RESULT_OK -> viewModel.updateAccounts()
        }
    }

    override fun onAdapterItemClick(item: ServiceAccount) {
        // Dismissed by the processor listener's onSuccess or onError.
        progress.show()
        processor.authorizeUser(item.account)
    }

    override fun onAdapterItemLongClick(item: ServiceAccount): Boolean {
        val dialog = ConfirmDialog(
            this,
            getString(R.string.do_you_want_to_delete_personal_account),
            getString(R.string.you_personal_account_will_be_deleted),
            getString(R.string.delete),
            object : OnConfirmListener {
                override fun onConfirm() {
                    App.logEvent("Vodokanal_Delete_Account")
                    viewModel.deleteAccount(item)
                }
            })
        dialog.show()
        // Returning true consumes the long press so it is not also treated as a click.
        return true
    }

}
