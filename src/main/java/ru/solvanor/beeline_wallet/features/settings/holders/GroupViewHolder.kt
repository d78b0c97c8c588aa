/*
 * Shows a settings group header holding only its title; it still gets the base row-tap handler, so
 * taps on headers also reach onSettingClick.
 */
package ru.solvanor.beeline_wallet.features.settings.holders

import android.view.View
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.features.settings.items.SettingsGroup

class GroupViewHolder(view: View, listener: OnSettingChangeListener) : SettingViewHolder(view, listener) {
    val title: TextView = view.findViewById(R.id.textTitle)

    fun bind(group: SettingsGroup) {
        title.text = group.title
    }
}
