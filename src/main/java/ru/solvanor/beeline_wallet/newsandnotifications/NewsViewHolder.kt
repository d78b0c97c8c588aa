package ru.solvanor.beeline_wallet.newsandnotifications

import android.view.View
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.Campaign
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class NewsViewHolder(view: View, listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {

    fun bind(campaign: Campaign){

    }
}
