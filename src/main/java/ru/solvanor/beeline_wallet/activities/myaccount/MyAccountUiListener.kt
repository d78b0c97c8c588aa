/*
 * Lists the actions the account screen reports: opening history by position, more, a chart date
 * range and using cash-back.
 */
package ru.solvanor.beeline_wallet.activities.myaccount

interface MyAccountUiListener {

    fun onOpenHistory(position: Int)
    fun onMoreClick()
    fun updatePieChart(firstDate: String, secondDate: String)
    fun onClickUseCB()

}
