/*
 * Binds a common-account member to an admin list row with a name, an initial badge and the amount
 * paid. The registered user's own number gets a fixed label and letter, and other numbers are
 * turned into a contact name through ContactNamesUtils.
 */
package ru.solvanor.beeline_wallet.adapters.viewholders

import android.view.View
import android.widget.TextView

import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccountMember
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener
import ru.solvanor.beeline_wallet.utils.ContactNamesUtils

class CommonAccountAdminMembersItemsViewHolder(view: View, listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {

    private val memberName = view.findViewById<TextView>(R.id.new_common_account_admin_member_item_name)
    private val paidSum = view.findViewById<TextView>(R.id.new_common_account_admin_member_item_sum)
    private val initials = view.findViewById<TextView>(R.id.new_common_account_admin_member_item_initials)

    fun bind(member: CommonAccountMember) {
        // The registered user is shown as "you"
        if(member.phoneNo == GlobalContext.numberPhoneRegistration) {
            memberName.setText(R.string.you)
            initials.text = "В"
        } else {
            memberName.text = ContactNamesUtils.getName(member.phoneNo)
            // Checks the text already written to the view, because taking index 0 of empty text
            // would throw, so an empty name shows "-". A name "Contact" gives "C".
            if(this.memberName.text.isNotEmpty()) {
                initials.text = memberName.text[0].toString()
            } else {
                initials.text = "-"
            }
        }

        // toInt truncates a fractional amount, so 150.75 appears as 150, and no suffix is added
        // here.
        paidSum.text = member.amountPaid.toInt().toString()
    }


}
