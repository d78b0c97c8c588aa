/*
 * Shows the dishes of one NambaFoodObject in a RecyclerView, each row being a
 * NambaFoodItemViewHolder built from the namba_food_dish_item layout. The holder receives the
 * adapter, the parent object and two click listeners, and reports plus and minus taps back as
 * adapter positions. Those positions are turned into onItemAddClick or onItemRemoveClick calls on
 * cartListener with the dish at that index. The current order is handed to every bind.
 */
package ru.solvanor.beeline_wallet.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.adapters.viewholders.NambaFoodItemViewHolder
import ru.solvanor.beeline_wallet.dialogs.listeners.NambaFoodDialogListener
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodItem
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodObject
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodOrder
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

open class NambaFoodItemsAdapter<ItemType : NambaFoodItem>(
    val parent: NambaFoodObject,
    val cartListener: NambaFoodDialogListener
) : ClickableRecyclerAdapter<ItemType, ClickableViewHolder>() {
    private val onPlusClickListener = object : ClickableHolderListener {
        override fun onItemClick(position: Int) {
            // NO_POSITION is -1, which a holder reports when its row is no longer bound, and
            // indexing items with it would throw.
            if (position != RecyclerView.NO_POSITION) {
                cartListener.onItemAddClick(items[position])
            }
        }
    }

    private val onMinusClickListener = object : ClickableHolderListener {
        override fun onItemClick(position: Int) {
            if (position != RecyclerView.NO_POSITION) {
                cartListener.onItemRemoveClick(items[position])
            }
        }
    }

    /**
     * Setting this does not notify the adapter, so rows show a new order only once they are
     * rebound; null is passed to the holder as is.
     */
    var order: NambaFoodOrder? = null

    override fun getItemCount() = items.size

    override fun onBind(holder: ClickableViewHolder, position: Int) {
        (holder as NambaFoodItemViewHolder).bind(items[position], order)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClickableViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.namba_food_dish_item, parent, false)
        // The parameter parent here is the ViewGroup, so the parent object has to be read through
        // this.parent.
        return NambaFoodItemViewHolder(view, this, this.parent, onPlusClickListener, onMinusClickListener)
    }
}
