/*
 * Shows AccountType rows. Each row is inflated from account_type_item_view with the adapter itself
 * as its click listener, and binding passes items[position] to the holder. The items and listener
 * fields are inherited from ClickableRecyclerAdapter.
 */
package ru.solvanor.beeline_wallet.activities.accounts

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType

class AccountTypesAdapter : ClickableRecyclerAdapter<AccountType, AccountTypeViewHolder>() {
    override fun onBind(holder: AccountTypeViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountTypeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.account_type_item_view, parent, false)
        return AccountTypeViewHolder(view, this)
    }
}
