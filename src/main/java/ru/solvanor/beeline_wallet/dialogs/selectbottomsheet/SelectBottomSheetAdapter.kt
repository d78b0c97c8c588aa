/*
 * Turns each item into a row and flags the row whose item equals selectedItem, so only an equal
 * item is bound as selected.
 */
package ru.solvanor.beeline_wallet.dialogs.selectbottomsheet

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter

class SelectBottomSheetAdapter<T : Any> : ClickableRecyclerAdapter<T, SelectBottomSheetViewHolder>() {

    var selectedItem : T? = null

    override fun onBind(holder: SelectBottomSheetViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, item == selectedItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectBottomSheetViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.select_bottom_sheet_item_view, parent, false)
        // The adapter passes itself as the click listener for each new holder.
        return SelectBottomSheetViewHolder(view, this)
    }

}
