/*
 * Lists the client's profile sections with their fill state, opens the matching form screen for a
 * tapped section, and submits the stored client data through a view model. Client data lives in
 * ClientPrefs, so onCreate must create prefs before initUI, and onResume reads them as well. Each
 * time a form screen returns, onResume refreshes the fill marks and shows the save button only
 * when the stored data has changed. An intent flag decides whether every section is listed and
 * required, or only the minimal set.
 */
package kg.balance.online_bank.pages.client

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import kg.balance.madinadesign.recycler.OnAdapterItemClickListener
import kg.balance.online_bank.R
import kg.balance.online_bank.common.ToolbarActivity
import kg.balance.online_bank.models.Section
import kg.balance.online_bank.pages.client.forms.ClientActualAddressInfo
import kg.balance.online_bank.pages.client.forms.ClientAddressInfo
import kg.balance.online_bank.pages.client.forms.ClientPassportInfo
import kg.balance.online_bank.pages.client.forms.ClientPersonalInfo
import kg.balance.online_bank.pages.client.forms.ClientWorkInfo
import kotlinx.android.synthetic.main.activity_ob_client_info.*

private const val KEY_NEED_INCOME_STATEMENT = "needIncomeStatement"

class ClientInfoActivity : ToolbarActivity(), OnAdapterItemClickListener<Section> {

    private val vm: ClientInfoActivityVM by viewModels()
    private lateinit var prefs: ClientPrefs
    private var needIncomeStatement = false
    private var showIncomeSection = true
    private lateinit var adapter: SectionsAdapter

    /**
     * Both flags read the same extra. Without it, needIncomeStatement stays false while
     * showIncomeSection stays true, so all sections are shown but only the minimal ones are
     * required.
     */
    private fun initParams() {
        if (intent.hasExtra(KEY_NEED_INCOME_STATEMENT)) {
            needIncomeStatement = intent.getBooleanExtra(KEY_NEED_INCOME_STATEMENT, false)
            showIncomeSection = intent.getBooleanExtra(KEY_NEED_INCOME_STATEMENT, false)
        }
    }

    private fun initUI() {
        val map = prefs.getClientData().fillMap
        adapter = SectionsAdapter(map)
        if (showIncomeSection) {
            adapter.items = Section.values().toList()
        } else {
            adapter.items = Section.minimalSections()
        }
        adapter.listener = this
        sectionsRecycler.adapter = adapter
        saveButton.setOnClickListener { sendUserDataToServer() }
    }

    private fun initVM() {
        // On success the data is marked saved and the screen closes. On failure the button comes
        // back so the user can retry.
        vm.registerResult.observe(this) { result ->
            if (result.isSuccess) {
                prefs.setDataSaved()
                saveButton.visibility = View.GONE
                Toast.makeText(this, R.string.your_data_is_successfully_saved, Toast.LENGTH_SHORT).show()
                finish()
            } else {
                saveButton.visibility = View.VISIBLE
                Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
            }
        }

        // Loading only ever hides the button. Showing it again is left to the result observer.
        vm.loading.observe(this) { loading ->
            if (loading) saveButton.visibility = View.GONE
            progress.visibility = if (loading) View.VISIBLE else View.GONE
        }
    }

    /**
     * Validation follows needIncomeStatement, not the list of sections on screen.
     */
    private fun requiredInfoFilled(): Boolean = if (needIncomeStatement) prefs.allSectionsAreFilled() else prefs.minimalSectionsAreFilled()

    private fun sendUserDataToServer() {
        if (requiredInfoFilled()) {
            val clientData = prefs.getClientData()
            // Extra files are loaded with this context and attached to freshly read data just
            // before sending.
            clientData.extraFiles = prefs.getExtraFiles(this)
            vm.saveUserData(clientData)
        } else {
            Toast.makeText(this, R.string.not_all_section_are_filled, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ob_client_info)
        prefs = ClientPrefs(this)
        initParams()
        initUI()
        initVM()
    }

    override fun onResume() {
        super.onResume()
        // adapter is always initialised by then, because onCreate calls initUI before the first
        // onResume.
        adapter.map = prefs.getClientData().fillMap
        adapter.notifyItemsChanged()
        saveButton.visibility = if (prefs.isDataChanged()) View.VISIBLE else View.GONE
    }

    /**
     * Sections without a branch here do nothing when tapped.
     */
    override fun onAdapterItemClick(item: Section) {
        when (item) {
            Section.PERSONAL_INFO -> startActivity(Intent(this, ClientPersonalInfo::class.java))
            Section.PASSPORT_INFO -> startActivity(Intent(this, ClientPassportInfo::class.java))
            Section.ADDRESS -> startActivity(Intent(this, ClientAddressInfo::class.java))
            Section.ACTUAL_ADDRESS -> startActivity(Intent(this, ClientActualAddressInfo::class.java))
            Section.WORK_INFO -> startActivity(Intent(this, ClientWorkInfo::class.java))
            else -> {} //ничего не делаем с другими секциями
        }
    }
}
