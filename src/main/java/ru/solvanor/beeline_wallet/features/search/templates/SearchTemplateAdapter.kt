/*
 * Backs the template search list with the same item_layout_search row layout as the service
 * search. Each SearchTemplateItemViewHolder gets this adapter as its click listener and the
 * payment method passed in. onBind gives it the template at the bound position.
 */
package ru.solvanor.beeline_wallet.features.search.templates

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.PaymentTemplate

class SearchTemplateAdapter(val paymentMethod: PaymentMethod) :
    ClickableRecyclerAdapter<PaymentTemplate, SearchTemplateItemViewHolder>() {

    override fun onBind(holder: SearchTemplateItemViewHolder, position: Int) {
        // Positions equal to NO_POSITION are ignored instead of being used as an index into the
        // item list.
        if (position == RecyclerView.NO_POSITION) return
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchTemplateItemViewHolder {
        return SearchTemplateItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_layout_search, parent, false),
            this,
            paymentMethod
        )
    }
}
