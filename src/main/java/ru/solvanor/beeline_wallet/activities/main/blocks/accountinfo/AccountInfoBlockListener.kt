/*
 * Callbacks for the account info block: taps on the account area, plus inherited PaymentMethod
 * item clicks.
 */
package ru.solvanor.beeline_wallet.activities.main.blocks.accountinfo

import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener

interface AccountInfoBlockListener: OnAdapterItemClickListener<PaymentMethod> {
    fun onAccountClick()
}
