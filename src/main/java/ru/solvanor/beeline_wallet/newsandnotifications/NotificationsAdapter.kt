/*
 * Adapter that inflates one notification row per item and binds it from the base class's items
 * list. Each holder gets the adapter itself as its click listener, so row clicks are routed
 * through the adapter.
 */
package ru.solvanor.beeline_wallet.newsandnotifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.Notification

class NotificationsAdapter : ClickableRecyclerAdapter<Notification, NotificationsViewHolder>() {

    override fun onBind(holder: NotificationsViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationsViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.new_notifications_item, parent, false)
        return NotificationsViewHolder(view, this)
    }
}
