/*
 * Fills one common-account list row with the account's name, description, raised amount and member
 * count. Click handling comes from ClickableViewHolder.
 */
package ru.solvanor.beeline_wallet.adapters.viewholders

import android.view.View
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccount
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class MyCommonAccountItemViewHolder(
    view: View,
    listener: ClickableHolderListener
) : ClickableViewHolder(view, listener) {

    var name: TextView = view.findViewById(R.id.my_common_account_item_name);
    var description: TextView = view.findViewById(R.id.my_common_account_item_description);
    var raised_money: TextView = view.findViewById(R.id.my_common_account_item_raised_money);
    var members_count: TextView = view.findViewById(R.id.my_common_account_item_members_count);

    fun bind(commonAccount: CommonAccount) {
        name.text = commonAccount.name
        // toInt truncates rather than rounds, so an amountReceived of 150.9 is passed to
        // soms_short as "150".
        raised_money.text = name.context.getString(R.string.soms_short, commonAccount.amountReceived.toInt().toString())
        // The count is the size of the members collection.
        members_count.text = commonAccount.members.size.toString()
        description.text = commonAccount.description
    }

}
