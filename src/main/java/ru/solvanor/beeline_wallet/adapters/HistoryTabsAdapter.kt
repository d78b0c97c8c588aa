/*
 * Supplies the history screen's pager with its tab fragments and titles: last operations, payments
 * and, when showIncomingsTab is set, incoming money. Position picks both the fragment in getItem
 * and the title in tabs, which share the same order.
 */
package ru.solvanor.beeline_wallet.adapters

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.tabfragments.TabHistoryIncoming
import ru.solvanor.beeline_wallet.tabfragments.TabHistoryPayments
import ru.solvanor.beeline_wallet.tabfragments.last_operation.TabHistoryLastOperations

class HistoryTabsAdapter(val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val tabs: Array<Int> = arrayOf(
            R.string.last_operations_tabs,
            R.string.pay_tabs,
            R.string.money_income
    )

    /**
     * Only getCount reads this, so while it is false the third entry of tabs is never used.
     */
    var showIncomingsTab = false

    override fun getCount(): Int {
        return if (showIncomingsTab) 3 else 2
    }

    /**
     * Positions 0 and above 2 both create a new TabHistoryLastOperations.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                TabHistoryLastOperations()
            }
            1 -> {
                TabHistoryPayments.getInstance()
            }
            2 -> {
                TabHistoryIncoming.getInstance()
            }
            else -> {
                TabHistoryLastOperations()
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return context.getString(tabs[position])
    }
}
