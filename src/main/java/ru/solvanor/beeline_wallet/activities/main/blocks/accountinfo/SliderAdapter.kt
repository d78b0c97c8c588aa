/*
 * Supplies one card view per PaymentMethod to the account pager: it inflates the account-info
 * layout and lets SliderAdapterViewHolder fill it with the item and the context that
 * NewAccountInfoBlock set.
 */
package ru.solvanor.beeline_wallet.activities.main.blocks.accountinfo

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.PaymentMethod

class SliderAdapter : ClickableRecyclerAdapter<PaymentMethod, SliderAdapterViewHolder>() {

    /**
     * Counts every item, including any placeholder entry in the list.
     */
    override fun getItemCount(): Int = items.size

    override fun onBind(holder: SliderAdapterViewHolder, position: Int) {
        holder.bind(items[position], context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SliderAdapterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.new_act_account_info_block, parent, false)
        return SliderAdapterViewHolder(view, this)
    }
}
