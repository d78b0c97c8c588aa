/*
 * Backs the service search list: onCreateViewHolder inflates item_layout_search into a
 * SearchItemViewHolder, which gets this adapter as its click listener and the payment method fixed
 * at construction. onBind hands the Service at the bound position to that holder.
 */
package ru.solvanor.beeline_wallet.features.search

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.Service

class SearchAdapter(val paymentMethod: PaymentMethod) :
    ClickableRecyclerAdapter<Service, SearchItemViewHolder>() {

    override fun onBind(holder: SearchItemViewHolder, position: Int) {
        // NO_POSITION is returned early, so the item list is never read at that index.
        if (position == RecyclerView.NO_POSITION) return
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchItemViewHolder {
        return SearchItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_layout_search, parent, false),
            this,
            paymentMethod
        )
    }
}
