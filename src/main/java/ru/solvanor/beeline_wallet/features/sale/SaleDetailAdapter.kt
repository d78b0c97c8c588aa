/*
 * Shows each Sale as one sale_detail_item row: onCreateViewHolder inflates the row, and
 * onBindViewHolder passes SaleDetailViewHolder.onBind the sale, the shared Listener and the row's
 * position.
 */
package ru.solvanor.beeline_wallet.features.sale

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.sale.Sale

class SaleDetailAdapter(var items: ArrayList<Sale>, var listener: Listener) : RecyclerView.Adapter<SaleDetailViewHolder>() {

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: SaleDetailViewHolder, position: Int) {
        holder.onBind(items[position], listener, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SaleDetailViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.sale_detail_item, parent, false)
        return SaleDetailViewHolder(view)
    }

    interface Listener {
        fun onLinkClick(link: String?)

        fun onAddressClick(sale: Sale)

        fun onCallClick(phone: String)

        fun onRateClick(sale: Sale, rate: Double, position: Int)

        fun onShareClick(sale: Sale)

        fun onScanClick(sale: Sale)
    }
}
