/*
 * Lists sale filters as check-box rows. Each SaleFilter is bound with its position and the shared
 * Listener, so taps on a row reach whoever owns the adapter.
 */
package ru.solvanor.beeline_wallet.features.sale

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.sale.SaleFilter

class SaleCategoryAdapter(
    var items: List<SaleFilter>,
    var listener: Listener
) : RecyclerView.Adapter<SaleCategoryViewHolder>() {
    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: SaleCategoryViewHolder, position: Int) {
        holder.onBind(items[position], position, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SaleCategoryViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.sale_category_item, parent, false)

        return SaleCategoryViewHolder(view)
    }

    /**
     * Receives the tapped filter and the position it was bound at. The adapter itself never
     * changes isChecked, so the listener must update the filter.
     */
    interface Listener {
        fun onCategoryItemClick(filter: SaleFilter, position: Int)
    }
}
