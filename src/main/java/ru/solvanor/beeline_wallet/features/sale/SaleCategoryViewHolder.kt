/*
 * Shows one SaleFilter as a check box with its name and checked state, and sends taps on the row
 * to the adapter's Listener.
 */
package ru.solvanor.beeline_wallet.features.sale

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.sale.SaleFilter

class SaleCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val checkBox: CheckBox = itemView.findViewById(R.id.category_cb)

    fun onBind(saleFilter: SaleFilter, position: Int, listener: SaleCategoryAdapter.Listener) {
        checkBox.text = saleFilter.name
        // The checked state is set from the filter on every bind, so a recycled row never keeps
        // the previous filter's state.
        checkBox.isChecked = saleFilter.isChecked

        // Each bind replaces the click listener, which reports the position captured at bind time.
        itemView.setOnClickListener { listener.onCategoryItemClick(saleFilter, position) }
    }
}
