/*
 * Works like CvmOffersAdapter, but rows come from new_item_cvm_offer and are bound by
 * CvmOfferViewHolderCashBack, while items comes from the ClickableRecyclerAdapter base.
 */
package ru.solvanor.beeline_wallet.activities.main.mainpage.cvm

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.cvm.CvmOffer

class CvmOffersAdapterForCashBack : ClickableRecyclerAdapter<CvmOffer, CvmOfferViewHolderCashBack>() {

    /**
     * Skips binding for NO_POSITION (-1), which would otherwise index items out of range.
     */
    override fun onBind(holder: CvmOfferViewHolderCashBack, position: Int) {
        if (position != RecyclerView.NO_POSITION) {
            holder.bind(items[position])
        }
    }

    /**
     * Passing parent lets the row's layout params resolve, while RecyclerView does the attaching.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CvmOfferViewHolderCashBack {
        return CvmOfferViewHolderCashBack(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.new_item_cvm_offer, parent, false),
            this
        )
    }
}
