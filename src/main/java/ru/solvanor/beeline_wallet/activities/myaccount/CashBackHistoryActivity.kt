/*
 * Sets up the cashback history screen: CashBackHistoryAdapter fills the ViewPager with its pages
 * through the activity's fragment manager, and the TabLayout takes its tabs from that pager.
 */
package ru.solvanor.beeline_wallet.activities.myaccount

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity

/**
 * Cashback history in two tabs: last operations and payments.
 */
class CashBackHistoryActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is shared with HistoryActivity, so it must hold both the viewPager and the
        // tabsLayout ids.
        setContentView(R.layout.activity_history)
        setTitle(R.string.cashback_history)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = CashBackHistoryAdapter(this, supportFragmentManager)
        findViewById<TabLayout>(R.id.tabsLayout).setupWithViewPager(viewPager)
    }
}
