/*
 * Binds one selectable row: the item's text in a label and a checkmark view toggled by whether the
 * item is selected.
 */
package ru.solvanor.beeline_wallet.dialogs.selectbottomsheet

import android.view.View
import android.widget.TextView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.extensions.setVisible
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class SelectBottomSheetViewHolder(view: View, listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {

    private val label = view.findViewById<TextView>(R.id.label)
    private val checkmark = view.findViewById<View>(R.id.checkmarkIcon)

    /**
     * Takes Any because the label text comes only from toString; selected defaults to false.
     */
    fun bind(item: Any, selected : Boolean = false) {
        label.text = item.toString()
        checkmark.setVisible(selected)
    }

}
