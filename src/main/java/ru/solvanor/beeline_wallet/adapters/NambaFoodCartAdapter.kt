/*
 * Shows cart contents as the inherited NambaFoodItemsAdapter rows followed by one extra totals row
 * bound to calculation. The count is one more than the base count, the last position gets
 * TYPE_TOTALS, and both onBind and onCreateViewHolder branch on that type, handing item rows back
 * to the superclass.
 */
package ru.solvanor.beeline_wallet.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.adapters.viewholders.NambaFoodCartTotalsViewHolder
import ru.solvanor.beeline_wallet.dialogs.listeners.NambaFoodDialogListener
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodItem
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodObject
import ru.solvanor.beeline_wallet.entities.nambafood.responses.NambaFoodCalculation

class NambaFoodCartAdapter(parent: NambaFoodObject, cartListener: NambaFoodDialogListener) : NambaFoodItemsAdapter<NambaFoodItem>
(parent, cartListener) {

    private val TYPE_ITEM = 1
    private val TYPE_TOTALS = 2

    /**
     * May be null; it is passed as it is to the totals holder's bind.
     */
    var calculation: NambaFoodCalculation? = null

    override fun getItemCount(): Int {
        return super.getItemCount() + 1 // plus totals item
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 cart items itemCount is 4, so position 3 is the totals row and 0 to 2 are items;
        // an empty cart still yields one totals row at position 0.
        return if (position == itemCount - 1) TYPE_TOTALS else TYPE_ITEM
    }

    override fun onBind(holder: ClickableViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // The cast holds because onCreateViewHolder builds NambaFoodCartTotalsViewHolder for
            // every type other than TYPE_ITEM; item positions need no shift because the totals row
            // comes last.
            TYPE_TOTALS -> (holder as NambaFoodCartTotalsViewHolder).bind(calculation)
            else -> super.onBind(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClickableViewHolder =
        when (viewType) {
            TYPE_ITEM -> super.onCreateViewHolder(parent, viewType)
            else -> NambaFoodCartTotalsViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.namba_food_cart_totals_item, parent, false),
                this
            )
        }

}
