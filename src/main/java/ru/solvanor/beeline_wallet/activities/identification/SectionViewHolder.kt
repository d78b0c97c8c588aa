/*
 * Shows one Section row: bind writes the title and picks a filled or disabled checkmark from the
 * selected flag, and clicks go through the listener handed to the base holder.
 */
package ru.solvanor.beeline_wallet.activities.identification

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.identification.Section
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class SectionViewHolder(view: View, listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {
    val title = view.findViewById<TextView>(R.id.title)
    val checkbox = view.findViewById<ImageView>(R.id.checkbox)

    fun bind(section: Section, selected: Boolean) {
        title.setText(section.title)

        // Both branches set an image, so a recycled row never keeps the previous item's check
        // state.
        if (selected) {
            checkbox.setImageResource(R.drawable.ic_checkmark_circle)
        } else {
            checkbox.setImageResource(R.drawable.ic_checkmark_disabled_circle)
        }
    }
}
