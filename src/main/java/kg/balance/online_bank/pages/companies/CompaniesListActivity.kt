/*
 * Shows the list of lending companies and sends a tap to the matching next screen. On create the
 * layout is set and the adapter is wired to the recycler, progress view and click listener before
 * the view-model observers are attached, because those observers write into the adapter. Each
 * loaded list replaces the adapter's items, and any load failure shows a short toast.
 */
package kg.balance.online_bank.pages.companies

import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView

import kg.balance.madinadesign.recycler.OnAdapterItemClickListener
import kg.balance.online_bank.OnlineBank
import kg.balance.online_bank.R
import kg.balance.online_bank.common.ToolbarActivity
import kg.balance.online_bank.dialogs.AlertDialog
import kg.balance.online_bank.models.Company
import kg.balance.online_bank.pages.credit.CreditActivity
import kg.balance.online_bank.pages.creditline.CreditLineActivity

class CompaniesListActivity: ToolbarActivity(), OnAdapterItemClickListener<Company> {

  private val vm: CompaniesListActivityVM by viewModels()
  private lateinit var adapter: CompaniesAdapter

  private fun initUI() {
    adapter = CompaniesAdapter()
    findViewById<RecyclerView>(R.id.companiesRecycler).adapter = adapter
    adapter.listener = this
    adapter.progressView = findViewById<ProgressBar>(R.id.progress)
    adapter.recyclerView = findViewById<RecyclerView>(R.id.companiesRecycler)
  }

  private fun initVM() {

    vm.companies.observe(this) {
      adapter.items = it
      adapter.notifyItemsChanged()
    }

    vm.loadError.observe(this) {
      Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show()
    }

    // Runs on every onCreate, so a configuration change starts a fresh request even though the
    // view model itself is kept.
    vm.loadCompanies()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_ob_companies_list)

    initUI()
    initVM()
  }

  override fun onAdapterItemClick(item: Company) {
    OnlineBank.logger.logEvent("OB_Click_Company", item.name ?: "Unknown")

    // A temporarily disabled company only opens an alert with its own reason, or the generic
    // work-in-progress text when it has none. Otherwise the instance's creditLine flag chooses the
    // credit line or regular credit screen, and either screen gets the company under the "company"
    // extra.
    if (item.tempDisabled) {
      AlertDialog(item.tempDisabledReason ?: getString(R.string.work_in_progress_desc))
          .show(supportFragmentManager, "dialog")
    } else
      if (item.companyInstance.creditLine) {
        startActivity(Intent(this, CreditLineActivity::class.java).apply {
          putExtra("company", item)
        })
      } else {
        startActivity(Intent(this, CreditActivity::class.java).apply {
          putExtra("company", item)
        })
      }
  }
}
