/*
 * Shows the user's gas service accounts in a list backed by GazpromActivityViewModel, and lets the
 * user open, add or delete them. onCreate builds the view model before initUI, which subscribes
 * the adapter and the progress dialog to its LiveData. Tapping an account opens its detail screen
 * with the account as an extra. A long press asks for confirmation and then deletes through the
 * view model. The add button lets the user pick a service and opens AddGazpromAccountActivity, and
 * an OK result from it triggers a reload.
 */
package ru.solvanor.beeline_wallet.features.gazprom

import android.app.Activity
import android.content.Intent
import android.os.Bundle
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
import ru.solvanor.beeline_wallet.Utils
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.dialogs.ConfirmDialog
import ru.solvanor.beeline_wallet.dialogs.SelectDialog
import ru.solvanor.beeline_wallet.dialogs.listeners.OnConfirmListener
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.listeners.OnItemClickListener
import ru.solvanor.beeline_wallet.utils.ServicesUtil

class GazpromActivity : ToolbarActivity(), OnAdapterItemClickListener<ServiceAccount> {


    private lateinit var viewModel: GazpromActivityViewModel
    private lateinit var adapter: GazpromAccountsAdapter
    private lateinit var progress: CustomProgressFragmentDialog

    /**
     * Request code for the add-account screen; onActivityResult reloads on any OK result without
     * checking which request it answers.
     */
    private val CODE_ADD_ACCOUNT = 12

    /**
     * These are the same codes as GazpromActivityRepo.gasServices, and the repo hides loaded
     * accounts whose code is not in its own list, so both lists must change together.
     */
    private val gasServices =
        arrayOf("bishkekgas", "oshgas", "jalalabadgas", "batkengas", "chuigas")

    private fun initUI() {
        progress = CustomProgressFragmentDialog(this)
        findViewById<RecyclerView>(R.id.gazAccountsRecyclerView).also { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(this)
            adapter = GazpromAccountsAdapter()
            adapter.listener = this
            adapter.recyclerView = findViewById(R.id.gazAccountsRecyclerView)
            adapter.emptyElementsView = findViewById(R.id.gazAccountsEmptyView)
            recyclerView.adapter = adapter
            viewModel.accounts.observe(this, Observer {
                App.logEvent("Gazprom_Load_Accounts", EventData("Accounts", it.size))
                adapter.items = it
                adapter.notifyItemsChanged()
            })
            viewModel.progress.observe(this, Observer {
                // The dialog is shown only while loading and while the list is null or empty. For
                // a null value the ?. call gives null, and != false counts that as empty. For
                // example, with three accounts already shown, a reload keeps the dialog dismissed.
                if (it && viewModel.accounts.value?.isNullOrEmpty() != false) progress.show() else progress.dismiss()
            })

        }

        findViewById<FloatingActionButton>(R.id.addGazAccountBtn).setOnClickListener { onAddClicked() }
    }

    private fun onAddClicked() {
        // Each code is paired with its service, resolved for the current payment method, and codes
        // that resolve to null are dropped, so dialog position i maps to services[i]. If only two
        // of the five codes resolve, the dialog lists two names, and picking position 1 sends the
        // second surviving code as service_code.
        gasServices.map { Pair(ServicesUtil.getServiceByCode(it, viewModel.paymentMethod), it) }
            .filter { it.first != null }.also { services ->
                val title = getString(R.string.select_service)
                val variants = Utils.toStringArray(services.map { it.first!!.name })
                SelectDialog(this, title, variants, 0, object : OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        startActivityForResult(
                            Intent(
                                this@GazpromActivity,
                                AddGazpromAccountActivity::class.java
                            )
                                .putExtra("service_code", services[position].second),
                            CODE_ADD_ACCOUNT
                        )
                    }
                }, true).show()
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK)
            viewModel.updateAccounts()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Slidr.attach(this)
        setContentView(R.layout.gazprom_activity)
        // The view model must exist before initUI runs, because initUI observes its LiveData; the
        // factory passes the Application to it.
        viewModel = ViewModelProviders.of(this, GazpromActivityVMFactory(application)).get(
            GazpromActivityViewModel::class.java
        )
        initUI()
    }

    override fun onAdapterItemClick(item: ServiceAccount) {
        startActivity(
            Intent(
                this,
                GasAccountInfoActivity::class.java
            ).putExtra("account", item)
        )
    }

    override fun onAdapterItemLongClick(item: ServiceAccount): Boolean {
        val title = getString(R.string.do_you_want_to_delete_personal_account)
        val message = getString(R.string.you_personal_account_will_be_deleted)
        val positive = getString(R.string.delete)
        // The account is deleted only after the user confirms, and the event is logged first; the
        // view model then updates the list through its LiveData.
        ConfirmDialog(this, title, message, positive, object : OnConfirmListener {
            override fun onConfirm() {
                App.logEvent("Gazprom_Delete_Account")
                viewModel.deleteAccount(item)
            }
        }).show()

        return true
    }
}
