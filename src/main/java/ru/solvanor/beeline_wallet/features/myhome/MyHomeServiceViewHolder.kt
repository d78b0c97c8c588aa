/*
 * Holds the title view of one service row and fills it from a Useful item, while
 * ClickableViewHolder handles clicks through the given listener.
 */
package ru.solvanor.beeline_wallet.features.myhome

import android.view.View
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.main.mainpage.useful.Useful
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class MyHomeServiceViewHolder(view: View, listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {
    val title: TextView = view.findViewById(R.id.title)
    fun bind(useful: Useful) {
        title.setText(useful.title)
    }
}
