/*
 * Callbacks from the card-binding web client to its hosting activity.
 */
package ru.solvanor.beeline_wallet.activities.visamc

interface VisaWebViewListener {
    fun onPageLoaded()
    fun onPageStartLoading()
    fun onVisaError()
    fun onVisaSuccess(bill: String)
}
