package ru.solvanor.beeline_wallet.newsandnotifications

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.Campaign

class NewsAdapter : ClickableRecyclerAdapter<Campaign, NewsViewHolder>() {
       override fun onBind(holder: NewsViewHolder, position: Int) {
           holder.bind(items[position])
       }

       override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
           return NewsViewHolder(
                   LayoutInflater.from(parent.context).inflate(R.layout.new_notifications_item, parent, false), this
           )
       }

}
