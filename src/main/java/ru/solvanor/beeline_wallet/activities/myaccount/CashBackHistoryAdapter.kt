/*
 * Supplies the two pages of the cash-back history pager, last operations and payments, with titles
 * taken from the tabs string resources.
 */
package ru.solvanor.beeline_wallet.activities.myaccount

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import ru.solvanor.beeline_wallet.R

class CashBackHistoryAdapter(val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val tabs = arrayOf(
        R.string.last_operations_tabs,
        R.string.pay_tabs
    )

    override fun getItem(position: Int): Fragment {

        return when (position) {
            // Any position other than 1 yields a new CashBackLastOperation page.
            0 -> CashBackLastOperation()
            1 -> CashBackPayments.getInstance()
            else -> CashBackLastOperation()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return context.getString(tabs[position])
    }

    /**
     * This count must match the size of tabs, since getPageTitle indexes tabs directly.
     */
    override fun getCount(): Int = 2
}
