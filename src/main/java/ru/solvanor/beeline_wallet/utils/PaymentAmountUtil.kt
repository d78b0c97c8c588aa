/*
 * Chooses an amount requester by service code: only riom_auto gets RiomAmountRequester, and every
 * other code uses the base AmountRequester. requestAmount does not consult amountCanBeRequested,
 * so unsupported codes still run the base requester.
 */
package ru.solvanor.beeline_wallet.utils

import android.content.Context
import ru.solvanor.beeline_wallet.amoutrequesters.AmountRequester
import ru.solvanor.beeline_wallet.amoutrequesters.RiomAmountRequester

object PaymentAmountUtil {

    fun amountCanBeRequested(serviceCode: String) = when (serviceCode) {
        "riom_auto" -> true
        else -> false
    }

    fun requestAmount(context: Context, serviceCode: String, requestCode: Int, requisite: String, callback: ((Double)->Unit)) {
        when (serviceCode) {
            "riom_auto" -> {
                RiomAmountRequester()
            }
            else -> {
                AmountRequester()
            }
        }.requestAmount(context, requestCode, requisite, callback)
    }
}
