/*
 * Row holder for one notification. It finds its views once at construction, and bind copies the
 * title, text and date into them and shows one of two sign images depending on the read flag.
 */
package ru.solvanor.beeline_wallet.newsandnotifications

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.Notification
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class NotificationsViewHolder(view: View, listener: ClickableHolderListener) :
    ClickableViewHolder(view, listener) {
    val nameOfNotification = view.findViewById<TextView>(R.id.nameOfNotification)
    val bodyOfNotification = view.findViewById<TextView>(R.id.bodyOfNotification)
    val notificationSign = view.findViewById<ImageView>(R.id.notificationSign)
    val notificationSignRed = view.findViewById<ImageView>(R.id.notificationSignRed)
    val date_time = view.findViewById<TextView>(R.id.date_time)
    val detailButton = view.findViewById<TextView>(R.id.detail_button)

    fun bind(notification: Notification) {
        nameOfNotification.text = notification.title
        bodyOfNotification.text = notification.notifyText
        date_time.text = notification.notifyDate
        // Both branches set both images because holders are reused, and leaving one untouched
        // would keep the state of the previously bound notification. A read item shows the red
        // sign and an unread one the plain sign.
        if (notification.read){
            notificationSignRed.visibility = View.VISIBLE
            notificationSign.visibility = View.GONE
        }else {
            notificationSign.visibility = View.VISIBLE
            notificationSignRed.visibility = View.GONE
        }
    }



}
