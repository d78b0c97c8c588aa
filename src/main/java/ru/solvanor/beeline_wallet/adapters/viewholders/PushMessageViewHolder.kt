/*
 * Shows one push message row: its title, its text and a date formatted by DateUtil.formatDate. The
 * listener is passed on to ClickableViewHolder.
 */
package ru.solvanor.beeline_wallet.adapters.viewholders

import android.view.View
import android.widget.TextView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.PushMessage
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener
import ru.solvanor.beeline_wallet.utils.DateUtil

class PushMessageViewHolder(view: View, listener: ClickableHolderListener) :
    ClickableViewHolder(view, listener) {

    val title: TextView = view.findViewById(R.id.push_view_holder_title)
    val datetime: TextView = view.findViewById(R.id.push_view_holder_datetime)
    val text: TextView = view.findViewById(R.id.push_view_holder_text)


    /**
     * Every call sets all three texts, so a recycled holder never shows content from an earlier
     * message.
     */
    fun bind(message: PushMessage) {
        title.text = message.title
        text.text = message.text
        datetime.text = DateUtil.formatDate(message.datetime)
    }
}
