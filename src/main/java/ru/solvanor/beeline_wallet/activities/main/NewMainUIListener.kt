/*
 * Callbacks the main screen hands to its fragments: pull-to-refresh and a pie-chart date range,
 * plus the inherited account selection.
 */
package ru.solvanor.beeline_wallet.activities.main

import ru.solvanor.beeline_wallet.dialogs.listeners.SelectAccountBottomSheetListener

interface NewMainUIListener : SelectAccountBottomSheetListener {
    fun onPullToRefresh()
    fun updatePieChart(firstDate: String, secondDate: String)
}
