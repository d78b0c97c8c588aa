/*
 * Shows a setting row with a title only; all its click behaviour comes from the base class, which
 * sends row taps to onSettingClick.
 */
package ru.solvanor.beeline_wallet.features.settings.holders

import android.view.View
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.features.settings.items.SettingItem

class ItemViewHolder(view: View, listener: OnSettingChangeListener) : SettingViewHolder(view, listener) {
    val title: TextView = view.findViewById(R.id.textTitle)

    fun bind(item: SettingItem) {
        title.text = item.title
    }
}
