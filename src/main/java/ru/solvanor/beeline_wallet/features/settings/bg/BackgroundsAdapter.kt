/*
 * Fills the horizontal background list: it inflates background_item rows, hands itself to each
 * holder as the click listener, and marks the row equal to savedBg.
 */
package ru.solvanor.beeline_wallet.features.settings.bg

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.BackgroundImage

class BackgroundsAdapter : ClickableRecyclerAdapter<BackgroundImage, BackgroundItemViewHolder>() {

    /**
     * The activity sets this from the repo, then calls notifyItemsChanged, because assigning it
     * does not rebind rows by itself; null marks no row.
     */
    var savedBg: BackgroundImage? = null

    override fun onBind(holder: BackgroundItemViewHolder, position: Int) {
        val image = items[position]
        // Uses BackgroundImage equality, so the checkmark follows whatever equals reports for the
        // saved entry.
        holder.bind(image, image == savedBg)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundItemViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.background_item, parent, false)
        return BackgroundItemViewHolder(itemView, this)
    }

}
