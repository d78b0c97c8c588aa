/*
 * Binds one PaymentMethod row: the raw account, a type-dependent label and the icon from the
 * type's imageRes. The options icon appears only when the adapter marks the method as deletable.
 * Taps on the options icon go to optionsListener with the row position, separate from the
 * whole-row click that ClickableViewHolder handles.
 */
package ru.solvanor.beeline_wallet.activities.accounts

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.extensions.setVisible
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener
import ru.solvanor.beeline_wallet.listeners.OnItemClickListener

class MyAccountViewHolder(itemView: View, listener: ClickableHolderListener, val optionsListener: OnItemClickListener) : ClickableViewHolder(itemView, listener) {
    val image: ImageView = itemView.findViewById(R.id.image)
    val accountName: TextView = itemView.findViewById(R.id.account_name)
    val accountId: TextView = itemView.findViewById(R.id.accountId)
    val optionsIcon: View = itemView.findViewById(R.id.myAccountItemOptionsIcon)

    init {
        // adapterPosition is read when the tap happens, so it reflects the row's current place
        // rather than its place at creation.
        optionsIcon.setOnClickListener {
            optionsListener.onItemClick(adapterPosition)
        }
    }

    fun bind(paymentMethod: PaymentMethod, canBeDeleted: Boolean) {
        accountId.text = paymentMethod.account

        // Because this when is used as an expression, adding an AccountType needs a branch here.
        // Card types embed the account in their format string, for example ELCART fills
        // R.string.elcart_s.
        accountName.text = when(paymentMethod.type) {
            AccountType.NONE -> accountName.context.getString(R.string.not_selected)
            AccountType.BEELINE -> accountName.context.getString(R.string.my_account)
            AccountType.DOS -> accountName.context.getString(R.string.electronic_wallet)
            AccountType.ELCART -> accountName.context.getString(R.string.elcart_s, paymentMethod.account)
            AccountType.VISA -> accountName.context.getString(R.string.visa_s, paymentMethod.account)
            AccountType.MASTERCARD -> accountName.context.getString(R.string.mastercard_s, paymentMethod.account)
        }

        image.setImageResource(paymentMethod.type.imageRes)

        // Hiding the icon also removes its tap, so non-deletable rows cannot fire optionsListener.
        optionsIcon.setVisible(canBeDeleted)
    }
}
