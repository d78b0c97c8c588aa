/*
 * Holds one notification row: its title, its text and a sign that shows while the notification is
 * unread. The row background is clipped to its own outline, and the views are looked up once when
 * the holder is made.
 */
package ru.solvanor.beeline_wallet.features.notifications

import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.Notification
import ru.solvanor.beeline_wallet.extensions.setVisible
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class NotificationViewHolder(view: View, listener: ClickableHolderListener) :
    ClickableViewHolder(view, listener) {

    private val colorSign = view.findViewById<ImageView>(R.id.notificationSign)
    private val bg = view.findViewById<View>(R.id.notificationBg)

    init {
        // Outline clipping exists only from API 21. Taking the outline from the background
        // drawable makes the row's content follow the background's shape.
        if (Build.VERSION.SDK_INT >= 21) {
            bg.clipToOutline = true
            bg.outlineProvider = ViewOutlineProvider.BACKGROUND
        }
    }

    private val titleView = view.findViewById<TextView>(R.id.notificationTitle)
    private val textView = view.findViewById<TextView>(R.id.notificationText)

    fun bind(item: Notification) {
        titleView.text = item.title
        textView.text = item.notifyText
        // The sign is visible only when read is false, so it hides once the notification is marked
        // read.
        colorSign.setVisible(!item.read)
    }

}
