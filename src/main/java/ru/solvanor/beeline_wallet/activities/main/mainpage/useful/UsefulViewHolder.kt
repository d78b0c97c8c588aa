/*
 * Holds the title, subtitle and icon views of one row or grid cell and fills them from an entry.
 * The click handling comes from the shared holder base.
 */
package ru.solvanor.beeline_wallet.activities.main.mainpage.useful

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class UsefulViewHolder(view: View, listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {

    /**
     * The lookups run once, in the constructor. If a layout lacks any of these ids, the null
     * result fails the non-null property type.
     */
    val titleView: TextView = view.findViewById(R.id.usefulTitle)
    val subtitleView: TextView = view.findViewById(R.id.usefulSubtitle)
    val iconView: ImageView = view.findViewById(R.id.usefulIcon)

    fun bind(useful: Useful) {
        // These calls use the resource id overloads, so the fields must be valid string and
        // drawable ids.
        titleView.setText(useful.title)
        subtitleView.setText(useful.subtitle)
        iconView.setImageResource(useful.icon)
    }
}
