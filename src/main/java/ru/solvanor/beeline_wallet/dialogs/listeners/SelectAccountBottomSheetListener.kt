/*
 * Receives the account sheet's outcomes: a chosen payment method, or an add-account request.
 */
package ru.solvanor.beeline_wallet.dialogs.listeners

import ru.solvanor.beeline_wallet.entities.PaymentMethod

interface SelectAccountBottomSheetListener {
    fun onAccountChanged(paymentMethod: PaymentMethod)
    fun onAddAccountClick()
}
