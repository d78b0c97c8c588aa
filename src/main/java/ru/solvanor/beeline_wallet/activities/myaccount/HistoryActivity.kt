package ru.solvanor.beeline_wallet.activities.myaccount

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.adapters.HistoryTabsAdapter

/**
 * History tabs: last operations, payments and incoming money. The "Position" extra picks the tab
 * shown first (0 to 2).
 */
class HistoryActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        setTitle(R.string.history)
        val adapter = HistoryTabsAdapter(this, supportFragmentManager)
        // The receipts shortcut opens the incoming tab, so it is always there.
        adapter.showIncomingsTab = true
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = adapter
        findViewById<TabLayout>(R.id.tabsLayout).setupWithViewPager(viewPager)
        viewPager.currentItem = intent.getIntExtra("Position", 0)
    }
}
