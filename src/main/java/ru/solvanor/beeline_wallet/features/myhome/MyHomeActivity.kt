/*
 * Shows two lists on the home payments screen: service shortcuts from UsefulRepo and payment
 * templates from MyHomeRepo. Both reach their RecyclerView adapters through LiveData observers
 * tied to this activity. Tapping a shortcut follows its deep link, tapping a template starts a
 * payment, and a long press on a template offers edit or delete. An OK result from the template
 * form makes the repo reload templates, and the reloaded set also replaces the global template
 * list and its cache.
 */
package ru.solvanor.beeline_wallet.features.myhome

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.r0adkll.slidr.Slidr
import kg.balance.commons.logger.EventData
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.TemplateFormActivity
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.activities.main.mainpage.useful.Useful
import ru.solvanor.beeline_wallet.activities.main.mainpage.useful.UsefulRepo
import ru.solvanor.beeline_wallet.adapters.TemplatesAdapter
import ru.solvanor.beeline_wallet.dialogs.ConfirmDialog
import ru.solvanor.beeline_wallet.dialogs.EditDeleteActionsDialog
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.dialogs.listeners.OnConfirmListener
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.PaymentTemplate
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.utils.DeepLinkUtil
import ru.solvanor.beeline_wallet.views.toast

class MyHomeActivity : ToolbarActivity(), OnAdapterItemClickListener<Useful> {


    private val usefulRepo = UsefulRepo()
    private lateinit var repo: MyHomeRepo
    private lateinit var paymentMethod: PaymentMethod
    private lateinit var servicesRecycler: RecyclerView
    private lateinit var servicesAdapter: MyHomeServicesAdapter
    private lateinit var templatesRecycler: RecyclerView
    private lateinit var templatesAdapter: TemplatesAdapter

    /**
     * Handles template rows. It is kept apart from the activity's own listener because that one is
     * typed for Useful items.
     */
    private val templatesListener = object : OnAdapterItemClickListener<PaymentTemplate> {

        override fun onAdapterItemClick(item: PaymentTemplate) {
            // The flag is set before the launch, so it stays raised even when the launch fails.
            GlobalContext.savedInTemplates = true
            // When launch returns false, the message depends on the active payment method:
            // AccountType.DOS gets one text, and every other type gets the other.
            if (!PaymentLauncher("MyHome").launch(this@MyHomeActivity, item)) {
                if (CacheHelper.getActivePaymentMethod(this@MyHomeActivity).type == AccountType.DOS)
                    Toast.makeText(this@MyHomeActivity, R.string.cannot_load_service_umai, Toast.LENGTH_LONG).show()
                else
                    Toast.makeText(this@MyHomeActivity, R.string.cannot_load_service_balance, Toast.LENGTH_LONG).show()
            }
            // Logged whatever the launch outcome; a template with no service is logged with an
            // empty name.
            App.logEvent("Template_Click", EventData("Service", item.service?.name ?: ""))
        }

        override fun onAdapterItemLongClick(item: PaymentTemplate): Boolean {
            showOptionsDialog(item)
            return true
        }

    }

    private fun initRepos() {
        // Read once, so both repos and the template cache below use this method's server for the
        // life of the screen.
        paymentMethod = CacheHelper.getActivePaymentMethod(this)
        usefulRepo.init(paymentMethod.type.server)
        // These observers write into adapters created in initUI, which is why onCreate calls
        // initUI first.
        usefulRepo.getMyHomeUseful().observe(this, Observer { list ->
            servicesAdapter.items = list
            servicesAdapter.notifyItemsChanged()
        })

        // The repo adds its subscriptions to the activity's disposables rather than keeping its
        // own container.
        repo = MyHomeRepo(paymentMethod.type.server, disposables)
        repo.myHomeTemplates.observe(this, Observer { list ->
            templatesAdapter.items = list
            templatesAdapter.notifyItemsChanged()
        })
        // Only failures are shown; a successful delete already reaches the list through
        // myHomeTemplates.
        repo.templateDeleteResult.observe(this, Observer { success ->
            if (!success) {
                toast(R.string.cannot_delete_template)
            }
        })
        // The full unfiltered list replaces the global templates and is cached for this server, so
        // both match what the server returned.
        repo.allTemplates.observe(this, Observer { list ->
            GlobalContext.paymentTemplates.clear()
            GlobalContext.paymentTemplates.addAll(list)
            CacheHelper.savePaymentTemplates(this, list, paymentMethod.type.server)
        })

    }

    private fun initUI() {

        servicesRecycler = findViewById(R.id.myHomeServicesRecycler)
        servicesAdapter = MyHomeServicesAdapter()
        servicesAdapter.listener = this
        servicesRecycler.adapter = servicesAdapter

        templatesRecycler = findViewById(R.id.templatesRecycler)
        templatesAdapter = TemplatesAdapter()
        templatesAdapter.listener = templatesListener
        templatesRecycler.adapter = templatesAdapter

        findViewById<View>(R.id.addTemplate).setOnClickListener { onAddTemplateClick() }

    }

    private fun onAddTemplateClick() {
        val intent = Intent(this, TemplateFormActivity::class.java)
        intent.putExtra("number", "")
        // Hands the form the ids of the home categories available on this server; request code 100
        // is shared with the edit path.
        intent.putExtra("category_ids", repo.homeCategoryIds.toIntArray())
        startActivityForResult(intent, 100)
    }

    private fun showOptionsDialog(template: PaymentTemplate) {
        val dialog = EditDeleteActionsDialog(this)
        // Edit opens the same form with the template as an extra. The options dialog is cancelled
        // first in both branches, so only one dialog is open.
        dialog.editTxt.setOnClickListener {
            dialog.cancel()
            val intent = Intent(this, TemplateFormActivity::class.java)
            intent.putExtra("template", template)
            startActivityForResult(intent, 100)
        }
        dialog.deleteTxt.setOnClickListener {
            dialog.cancel()
            // Deletion needs confirmation; the request runs in the repo and its outcome comes back
            // through templateDeleteResult.
            val confirmDialog = ConfirmDialog(
                    context = this,
                    title = getString(R.string.my_templates),
                    text = getString(R.string.are_you_sure_to_delete_favourite),
                    confirmText = getString(R.string.delete),
                    listener = object : OnConfirmListener {
                        override fun onConfirm() {
                            repo.deleteTemplate(template)
                        }
                    }
            )
            confirmDialog.show()
        }
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result, whether from add or edit, triggers a reload because the request code is
        // not checked; cancelled forms change nothing.
        if (resultCode == RESULT_OK)
            repo.refreshTemplates()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Slidr.attach(this)
        setContentView(R.layout.activity_my_home)
        initUI()
        initRepos()
    }

    override fun onAdapterItemClick(item: Useful) {
        // The deep link is handled as a user action. The event is logged even when handling fails,
        // and only a failure shows a short toast.
        val uri = Uri.parse(item.deeplink)
        val success = DeepLinkUtil.processDeepLink(uri, this, inner = true)
        App.logEvent(item.eventName)
        if (!success)
            Toast.makeText(this, R.string.cannot_load_service, Toast.LENGTH_SHORT).show()
    }

}
