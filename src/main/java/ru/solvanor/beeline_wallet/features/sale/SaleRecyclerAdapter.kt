/*
 * Recycler adapter for sales that inflates sale_item rows and binds each one through
 * SaleItemViewHolder. It passes itself to each holder as the click listener and sends favorite
 * clicks to the Listener supplied by its owner.
 */
package ru.solvanor.beeline_wallet.features.sale

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.sale.Sale

class SaleRecyclerAdapter(var favoriteListener: Listener) :
    ClickableRecyclerAdapter<Sale, SaleItemViewHolder>() {


    interface Listener {
        fun onFavoriteClick(sale: Sale, position: Int)
    }

    override fun onBind(holder: SaleItemViewHolder, position: Int) {
        holder.bind(items[position], position)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SaleItemViewHolder {

        // Passing this as the holder's ClickableHolderListener requires the base adapter to
        // implement that interface.
        return SaleItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
            R.layout.sale_item,
            parent,
            false
        ), this, favoriteListener

        )
    }
}
