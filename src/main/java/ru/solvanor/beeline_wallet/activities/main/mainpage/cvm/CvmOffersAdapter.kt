/*
 * Shows CvmOffer items in a RecyclerView on top of ClickableRecyclerAdapter: each row is inflated
 * from item_cvm_offer into a CvmOfferViewHolder, and binding hands that holder the offer at its
 * position.
 */
package ru.solvanor.beeline_wallet.activities.main.mainpage.cvm

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.cvm.CvmOffer

/**
 * Адаптер списка акционных предложений
 *
 * Функции:
 * 1) Создать вьюхолдер акционного предложения
 */
class CvmOffersAdapter : ClickableRecyclerAdapter<CvmOffer, CvmOfferViewHolder>() {

    /**
     * NO_POSITION is -1, so this guard keeps items[-1] from being read.
     */
    override fun onBind(holder: CvmOfferViewHolder, position: Int) {
        if (position != RecyclerView.NO_POSITION) {
            holder.bind(items[position])
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CvmOfferViewHolder {
        return CvmOfferViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_cvm_offer, parent, false),
            this
        )
    }
}
