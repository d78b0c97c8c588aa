package ru.solvanor.beeline_wallet.activities.main.blocks.transfer

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.RemoteConfigs
import ru.solvanor.beeline_wallet.activities.ToolbarActivity

/**
 * Transfers in tabs: to a phone number, to an Elcart card and, unless Visa is switched off, to
 * other banks' cards.
 */
class NewTransferBlockAcitvity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_transfer_block)
        setTitle(R.string.transfers)
        val adapter = NewTransferBlockAdapter(this, supportFragmentManager)
        adapter.showOptima = !RemoteConfigs.visaDisabled
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = adapter
        findViewById<TabLayout>(R.id.tabsLayout).setupWithViewPager(viewPager)
    }
}
