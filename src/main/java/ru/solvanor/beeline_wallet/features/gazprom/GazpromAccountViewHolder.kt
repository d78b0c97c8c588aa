/*
 * Holds one row of the service account list and finds its two TextViews once, at construction, so
 * bind only has to set their text: the account goes in the subtitle and the name in the title.
 * Clicks are wired by ClickableViewHolder through the supplied listener.
 */
package ru.solvanor.beeline_wallet.features.gazprom

import android.view.View
import android.widget.TextView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class GazpromAccountViewHolder(view: View, listener: ClickableHolderListener) :
    ClickableViewHolder(view, listener) {
    val gasAccountTitle = view.findViewById<TextView>(R.id.gasAccountTitle)
    val gasAccountSubtitle = view.findViewById<TextView>(R.id.gasAccountSubtitle)

    fun bind(serviceAccount: ServiceAccount) {
        gasAccountSubtitle.text = serviceAccount.account
        gasAccountTitle.text = serviceAccount.name
    }

}
