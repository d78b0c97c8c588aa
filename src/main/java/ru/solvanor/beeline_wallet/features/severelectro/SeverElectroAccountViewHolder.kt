/*
 * Fills one list row from a service account: the name goes to the title and the account string to
 * the subtitle, while the icon is always the electricity drawable.
 */
package ru.solvanor.beeline_wallet.features.severelectro

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class SeverElectroAccountViewHolder(view: View, listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {

    /**
     * Views are looked up once, when the holder is built, so each later bind on a reused row only
     * sets values.
     */
    val gasAccountTitle: TextView = view.findViewById(R.id.gasAccountTitle)
    val gasAccountSubtitle: TextView = view.findViewById(R.id.gasAccountSubtitle)
    val gasAccountIcon: ImageView = view.findViewById(R.id.serviceAccountItemIcon)

    fun bind(serviceAccount: ServiceAccount) {
        gasAccountSubtitle.text = serviceAccount.account
        gasAccountTitle.text = serviceAccount.name
        gasAccountIcon.setImageResource(R.drawable.ic_electro)
    }

}
