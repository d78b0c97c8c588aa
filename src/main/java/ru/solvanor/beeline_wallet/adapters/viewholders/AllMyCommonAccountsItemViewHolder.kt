/*
 * Binds a CommonAccount's name and description into a list row, and ClickableViewHolder sends row
 * taps and long presses to the shared listener.
 */
package ru.solvanor.beeline_wallet.adapters.viewholders

import android.view.View
import android.widget.TextView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccount
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class AllMyCommonAccountsItemViewHolder(view: View, listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {
        var name : TextView = view.findViewById(R.id.all_my_common_accounts_item_name)
        var description : TextView = view.findViewById(R.id.all_my_common_accounts_item_description)
    /**
     * Both fields are overwritten on every call, so a recycled row never keeps text from the
     * account it showed before.
     */
    fun bind(commonAccount : CommonAccount) {
        name.text = commonAccount.name
        description.text = commonAccount.description
    }

}
