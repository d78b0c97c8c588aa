/*
 * Binds one section row: it shows the section's title and picks the active or disabled checkmark
 * icon from the filled flag. Clicks go to the listener through ClickableViewHolder, and both views
 * are looked up once, when the holder is made.
 */
package kg.balance.online_bank.pages.client

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import kg.balance.madinadesign.recycler.ClickableHolderListener
import kg.balance.madinadesign.recycler.ClickableViewHolder
import kg.balance.online_bank.R
import kg.balance.online_bank.models.Section

class SectionViewHolder(view: View, listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {
    val title: TextView = view.findViewById(R.id.title)
    val checkbox: ImageView = view.findViewById(R.id.checkbox)
    fun bind(section: Section, selected: Boolean) {
        title.setText(section.title)
        if (selected) {
            checkbox.setImageResource(R.drawable.ic_checkmark_circle)
        } else {
            checkbox.setImageResource(R.drawable.ic_checkmark_disabled_circle)
        }
    }
}
