/*
 * Shows a boolean setting as a titled switch; a tap on the switch goes to onSettingChange with
 * this row's adapter position, while taps elsewhere on the row reach onSettingClick through the
 * base class.
 */
package ru.solvanor.beeline_wallet.features.settings.holders

import android.view.View
import android.widget.Switch
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.features.settings.items.SettingItemCheckbox

class CheckboxItemViewHolder(view: View, listener: OnSettingChangeListener): SettingViewHolder(view, listener) {
    val title: TextView = view.findViewById(R.id.textTitle)
    val checkbox: Switch = view.findViewById(R.id.checkboxValue)

    fun bind(item: SettingItemCheckbox) {
        title.text = item.title
        // Setting isChecked here does not fire the click listener, so binding never reports a
        // change.
        checkbox.isChecked = item.value
    }

    init {
        checkbox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.onSettingChange(adapterPosition, this@CheckboxItemViewHolder)
            }
        })
    }
}
