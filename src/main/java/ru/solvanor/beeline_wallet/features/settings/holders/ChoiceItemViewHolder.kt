/*
 * Shows a setting's title and its chosen value, or a not-set placeholder when no value is chosen;
 * row taps reach onSettingClick through the base class.
 */
package ru.solvanor.beeline_wallet.features.settings.holders

import android.view.View
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.features.settings.items.SettingItemChoice

class ChoiceItemViewHolder(view: View, listener: OnSettingChangeListener) : SettingViewHolder(view, listener) {
    val title: TextView = view.findViewById(R.id.textTitle)
    val value: TextView = view.findViewById(R.id.choiceSelected)

    fun bind(item: SettingItemChoice) {
        title.text = item.title
        // A null value shows the not_set string in the empty-choice color, and any other value
        // shows its toString(); each branch sets the color, so a recycled row never keeps the
        // other branch's color.
        if (item.value != null) {
            value.setTextColor(value.context.resources.getColor(R.color.settingsItemChoiceColor))
            value.text = item.value.toString()
        } else {
            value.setTextColor(value.context.resources.getColor(R.color.settingsItemEmptyChoiceColor))
            value.setText(R.string.not_set)
        }
    }
}
