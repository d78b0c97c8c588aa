/*
 * Shows a searchable list of payment templates and starts a payment when one is tapped. Every edit
 * in the search box goes to the view model's filterByQuery, and the view model's filteredTemplates
 * LiveData pushes each new result list back into the adapter. initUI must run before initVM
 * because the observer writes to the lateinit adapter. A failed launch shows a toast whose text
 * depends on the active payment method's account type.
 */
package ru.solvanor.beeline_wallet.features.search.templates

import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.r0adkll.slidr.Slidr
import kotlinx.android.synthetic.main.activity_search.*
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.TranslatableActivity
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentTemplate
import ru.solvanor.beeline_wallet.extensions.setVisible
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.listeners.OnTextChangedListener
import ru.solvanor.beeline_wallet.utils.KeyboardUtil

class SearchTemplatesActivity : TranslatableActivity(), OnAdapterItemClickListener<PaymentTemplate> {

    private lateinit var adapter: SearchTemplateAdapter

    private val vm: SearchTemplateActivityViewModel by viewModels()

    private fun initUI() {
        setSupportActionBar(toolbarSearch)
        backButton.setOnClickListener { onBackPressed() }
        // The prompt is set as a hint rather than text, so it does not trigger
        // a filter pass or show the clear button.
        searchBox.setHint(R.string.find_a_template)
        clearSearchBtn.setOnClickListener { searchBox.setText("") }

        searchBox.addTextChangedListener(object : OnTextChangedListener() {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The clear button shows only while the query has non-whitespace text, so a query
                // of spaces still hides it.
                clearSearchBtn.setVisible(s.isNotBlank())
                vm.filterByQuery(s.toString())
            }
        })

        // The active payment method is read once here. A later change of method does not reach
        // this adapter until the activity is recreated.
        adapter = SearchTemplateAdapter(CacheHelper.getActivePaymentMethod(this))
        adapter.listener = this
        searchResultsRecycler.adapter = adapter
    }

    private fun initVM() {
        vm.initWith(this)

        vm.filteredTemplates.observe(this, Observer {
            adapter.items = it
            adapter.notifyItemsChanged()
        })
    }

    override fun finish() {
        // The search box takes focus in onStart, so the keyboard is hidden here before the
        // activity closes.
        KeyboardUtil.hideKeyboard(this, searchBox)
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Slidr.attach(this)
        setContentView(R.layout.activity_search)
        initUI()
        initVM()
    }

    override fun onStart() {
        super.onStart()
        searchBox.requestFocus()
    }

    override fun onAdapterItemClick(item: PaymentTemplate) {
        // This flag is set before the launch attempt and stays set even when the launch fails.
        GlobalContext.savedInTemplates = true
        val launched = PaymentLauncher("Templates").launch(this, item)
        if (!launched) {
            // A DOS account gets a different failure message from every other account type.
            if (CacheHelper.getActivePaymentMethod(this).type == AccountType.DOS)
                Toast.makeText(this, R.string.cannot_load_service_umai, Toast.LENGTH_LONG).show()
            else
                Toast.makeText(this, R.string.cannot_load_service_balance, Toast.LENGTH_LONG).show()
        }
    }
}
