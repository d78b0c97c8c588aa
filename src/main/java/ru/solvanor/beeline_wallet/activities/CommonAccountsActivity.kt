/*
 * Hosts two tabs of common accounts, one for the user's own accounts and one for invitations, in a
 * ViewPager linked to a TabLayout. It also has a cash-out button. That button looks up the
 * "elcart" service for the active payment method and hands it to PaymentLauncher, or shows a toast
 * if services are not loaded.
 */
package ru.solvanor.beeline_wallet.activities

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.TabsAdapter
import ru.solvanor.beeline_wallet.extensions.activePaymentMethod
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher
import ru.solvanor.beeline_wallet.fragments.FragmentCommonAccountsIParticipate
import ru.solvanor.beeline_wallet.fragments.FragmentMyCommonAccounts
import ru.solvanor.beeline_wallet.utils.ServicesUtil

class CommonAccountsActivity : ToolbarActivity() {

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var backButton: LinearLayout
    private lateinit var cashOutButton: Button

    private fun initUI() {
        cashOutButton = findViewById(R.id.common_account_cash_out_button)
        cashOutButton.setOnClickListener { openElcartPage() }

        backButton = findViewById(R.id.common_accounts_back_button)
        backButton.setOnClickListener { onBackPressed() }

        // These tab titles are indexed by position and must stay in the same order as the
        // fragments returned by getItem.
        val sections = arrayOf(
            getString(R.string.my_common_accounts_tab),
            getString(R.string.invitations)
        )
        tabLayout = findViewById(R.id.tab_layout_fees)
        viewPager = findViewById(R.id.common_accounts_activity_fragment_place)
        viewPager.adapter = object : TabsAdapter(
            supportFragmentManager, sections
        ) {
            // Position 0 gives the user's own accounts. Any other position gives the accounts the
            // user participates in.
            override fun getItem(position: Int): Fragment {
                return if (position == 0) {
                    FragmentMyCommonAccounts.getInstance()
                } else {
                    FragmentCommonAccountsIParticipate.getInstance()
                }
            }
        }
        tabLayout.setupWithViewPager(viewPager)
    }

    private fun openElcartPage() {
        // Returns null when the service list has no "elcart" entry for the current payment method,
        // which the code treats as services not being loaded yet.
        val service = ServicesUtil.getServiceByCode("elcart", this.activePaymentMethod())
        if (service == null) {
            Toast.makeText(applicationContext, "Services is not loaded", Toast.LENGTH_SHORT).show()
        } else {
            // The "CommonAccounts" string passed to PaymentLauncher identifies the screen that
            // started the payment.
            PaymentLauncher("CommonAccounts").launch(this, service)
        }
        // The event is logged on every tap, even when no service was found and only the toast
        // appeared.
        App.logEvent("Open_Elcart_Page")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_accounts_activity)
        Slidr.attach(
            this, SlidrConfig.Builder()
                .edge(true)
                .build()
        )
        setTitle(R.string.common_accounts)
        initUI()
    }
}
