/*
 * Fills one row of the account list from a PaymentMethod: a checkmark when it is selected, the
 * account id, a balance or the type's name, and a display name. AccountsAdapter creates the holder
 * and calls bind for each position. Clicks go through the ClickableViewHolder base with the given
 * listener.
 */
package ru.solvanor.beeline_wallet.dialogs.accountselector

import android.view.View
import android.widget.TextView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class AccountViewHolder(view: View, listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {

    val accountCheckmark = view.findViewById<View>(R.id.accountCheckmark)
    val accountBalance = view.findViewById<TextView>(R.id.accountBalance)
    val accountName = view.findViewById<TextView>(R.id.accountName)
    val accountId = view.findViewById<TextView>(R.id.accountId)
    val somSign = view.findViewById<TextView>(R.id.somSign)

    fun bind(paymentMethod: PaymentMethod) {
        accountCheckmark.visibility = if (paymentMethod.selected) View.VISIBLE else View.GONE

        accountBalance.text = paymentMethod.balance.toString()
        accountId.text = paymentMethod.account

        // With hasBalance set, a null balance shows as 0.0 next to the currency sign. Otherwise
        // the balance field shows the type's name and the sign is hidden.
        if (paymentMethod.type.hasBalance) {
            accountBalance.text = (paymentMethod.balance ?: 0.0).toString()
            somSign.visibility = View.VISIBLE
        } else {
            accountBalance.setText(paymentMethod.type.nameRes)
            somSign.visibility = View.GONE
        }

        // The when covers all six AccountType values, so it needs no else branch; the card types
        // put the account into their formatted string.
        accountName.text = when (paymentMethod.type) {
            AccountType.NONE -> accountName.context.getString(R.string.not_selected)
            AccountType.ELCART -> accountName.context.getString(R.string.elcart_s, paymentMethod.account)
            AccountType.BEELINE -> accountName.context.getString(R.string.my_account)
            AccountType.DOS -> accountName.context.getString(R.string.electronic_wallet)
            AccountType.VISA -> accountName.context.getString(R.string.visa_s, paymentMethod.account)
            AccountType.MASTERCARD -> accountName.context.getString(R.string.mastercard_s, paymentMethod.account)
        }
    }
}
