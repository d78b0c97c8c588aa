/*
 * Supplies empty reselect and unselect handlers so that subclasses need only override
 * onTabSelected.
 */
package ru.solvanor.beeline_wallet.listeners

import com.google.android.material.tabs.TabLayout

abstract class OnTabSelectedListener : TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }
}
