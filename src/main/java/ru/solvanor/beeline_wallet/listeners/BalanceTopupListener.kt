/*
 * Callback that receives the payment data and the service needed to open a confirmation screen for
 * a balance top-up.
 */
package ru.solvanor.beeline_wallet.listeners

import ru.solvanor.beeline_wallet.entities.PaymentData
import ru.solvanor.beeline_wallet.entities.Service

interface BalanceTopupListener {
    fun openConfirmationFragment(paymentData: PaymentData, service: Service)
}
