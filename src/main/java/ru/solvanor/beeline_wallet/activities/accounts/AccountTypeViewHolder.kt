/*
 * Holds one account-type row. It finds its image and name views once when created, and bind fills
 * them from the AccountType's string and drawable resources. Clicks go through ClickableViewHolder
 * to the given listener.
 */
package ru.solvanor.beeline_wallet.activities.accounts

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class AccountTypeViewHolder(view: View, listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {
    val image: ImageView = view.findViewById(R.id.image)
    val accountTypeName: TextView = view.findViewById(R.id.accountTypeName)

    fun bind(accountType: AccountType) {
        accountTypeName.setText(accountType.nameRes)
        image.setImageResource(accountType.imageRes)
    }
}
