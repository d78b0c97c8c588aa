/*
 * Shows PaymentTemplate items in TemplateItemViewHolder rows inflated from
 * template_item_view_holder, passing the single adapter-wide isEdit flag to each bind.
 */
package ru.solvanor.beeline_wallet.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.TemplateItemViewHolder
import ru.solvanor.beeline_wallet.entities.PaymentTemplate

class TemplatesAdapter : ClickableRecyclerAdapter<PaymentTemplate, TemplateItemViewHolder>() {
    var isEdit: Boolean = true

    /**
     * This only changes the flag. Rows already on screen keep their old state until they are
     * rebound, for example after notifyDataSetChanged.
     */
    fun setupEdit(isEditVisibility : Boolean) {
        this.isEdit = isEditVisibility
    }

    override fun onBind(holder: TemplateItemViewHolder, position: Int) {
        holder.bind(items[position], isEdit)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.template_item_view_holder, parent, false)
        return TemplateItemViewHolder(view, this)
    }

}
