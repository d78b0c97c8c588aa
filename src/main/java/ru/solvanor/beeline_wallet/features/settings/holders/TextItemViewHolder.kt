/*
 * Shows a setting's title and its text value; bind overwrites both on every call, so a recycled
 * row never shows text from a previous item.
 */
package ru.solvanor.beeline_wallet.features.settings.holders

import android.view.View
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.features.settings.items.SettingItemText

class TextItemViewHolder(view: View, listener: OnSettingChangeListener) : SettingViewHolder(view, listener) {
    val title: TextView = view.findViewById(R.id.textTitle)
    val value: TextView = view.findViewById(R.id.textValue)

    fun bind(item: SettingItemText) {
        title.text = item.title
        value.text = item.text
    }
}
