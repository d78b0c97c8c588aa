/*
 * Binds PushMessage entries from the base adapter's items list to PushMessageViewHolder rows
 * inflated from push_message_view_holder. Each holder is given the adapter itself as its second
 * argument.
 */
package ru.solvanor.beeline_wallet.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.PushMessageViewHolder
import ru.solvanor.beeline_wallet.entities.PushMessage

class PushMessagesAdapter : ClickableRecyclerAdapter<PushMessage, PushMessageViewHolder>() {
    override fun onBind(holder: PushMessageViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PushMessageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.push_message_view_holder, parent, false)
        return PushMessageViewHolder(view, this)
    }

}
