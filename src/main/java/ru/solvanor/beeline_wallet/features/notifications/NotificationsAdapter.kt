/*
 * Adapter that binds Notification items to rows inflated from item_notification. It passes itself
 * as the listener of each holder, so clicks reach its own listener.
 */
package ru.solvanor.beeline_wallet.features.notifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.Notification

class NotificationsAdapter : ClickableRecyclerAdapter<Notification, NotificationViewHolder>() {

    override fun onBind(holder: NotificationViewHolder, position: Int) {
        // A position of -1 has no item behind it, so the holder is left unbound.
        if (position != -1)
            holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_notification,
            parent, false
        )
        return NotificationViewHolder(view, this)
    }

}
