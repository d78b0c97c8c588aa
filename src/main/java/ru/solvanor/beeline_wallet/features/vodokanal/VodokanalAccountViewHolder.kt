/*
 * Binds one service account to a list row built from the gas account layout, always with the
 * ic_vodokanal icon; the click listener is handed to the base holder.
 */
package ru.solvanor.beeline_wallet.features.vodokanal

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class VodokanalAccountViewHolder(view: View,
                                 listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {
    val gasAccountTitle: TextView = view.findViewById(R.id.gasAccountTitle)
    val gasAccountSubtitle: TextView = view.findViewById(R.id.gasAccountSubtitle)
    val gasAccountIcon: ImageView = view.findViewById(R.id.serviceAccountItemIcon)

    fun bind(serviceAccount: ServiceAccount) {
        // The account field fills the subtitle and the name fills the title, though the views have
        // gas names.
        gasAccountSubtitle.text = serviceAccount.account
        gasAccountTitle.text = serviceAccount.name
        gasAccountIcon.setImageResource(R.drawable.ic_vodokanal)
    }
}
