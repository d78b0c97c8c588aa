/*
 * Binds a common account the user takes part in to a row showing its name, description and amount
 * received.
 */
package ru.solvanor.beeline_wallet.adapters.viewholders

import android.view.View
import android.widget.TextView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccount
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class CommonAccountsIParticipateItemViewHolder(view: View, listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {
        var name : TextView = view.findViewById(R.id.my_common_account_item_name)
        var description : TextView = view.findViewById(R.id.my_common_account_item_description)
        var raised_money : TextView = view.findViewById(R.id.my_common_account_item_raised_money)
    fun bind(commonAccount : CommonAccount) {
        name.text = commonAccount.name
        // The amount is truncated to a whole number and passed as the argument to the soms_short
        // format string, so 1200.5 becomes "1200". The row's context supplies the resources.
        raised_money.text = name.context.getString(R.string.soms_short, commonAccount.amountReceived.toInt().toString())
        description.text = commonAccount.description
    }

}
