/*
 * Shows the account row with its name and number, plus one of two blocks chosen by whether the
 * account is identified.
 */
package ru.solvanor.beeline_wallet.features.settings.holders

import android.view.View
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.features.settings.items.SettingItemUserInfo

class UserInfoViewHolder(view: View, listener: OnSettingChangeListener) : SettingViewHolder(view, listener) {
    val identBlock: View = view.findViewById(R.id.accountIdentBlock)
    val notIdentBlock: View = view.findViewById(R.id.accountNotIdentBlock)
    val accountFullName: TextView = view.findViewById(R.id.accountFullName)
    val accountNumber: TextView = view.findViewById(R.id.accountNumber)

    fun bind(item: SettingItemUserInfo) {
        // Exactly one of the two blocks is visible. GONE lets the hidden block take no space; for
        // example, isIdent true shows identBlock and removes notIdentBlock.
        identBlock.visibility = if (item.isIdent) View.VISIBLE else View.GONE
        notIdentBlock.visibility = if (!item.isIdent) View.VISIBLE else View.GONE
        accountFullName.text = item.username
        accountNumber.text = item.number
    }
}
