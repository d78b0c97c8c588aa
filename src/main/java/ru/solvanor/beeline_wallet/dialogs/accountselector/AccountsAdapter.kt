/*
 * Turns a list of PaymentMethod into AccountViewHolder rows and passes itself to each holder as
 * its click listener.
 */
package ru.solvanor.beeline_wallet.dialogs.accountselector

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.PaymentMethod

class AccountsAdapter : ClickableRecyclerAdapter<PaymentMethod, AccountViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AccountViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.account_item_view, parent, false), this)

    override fun onBind(holder: AccountViewHolder, position: Int) {
        // Binds the entry at this position from the base class's items list.
        holder.bind(items[position])
    }
}
