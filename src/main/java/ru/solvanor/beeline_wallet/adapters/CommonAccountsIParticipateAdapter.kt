/*
 * Shows CommonAccount items in common_account_iparticipate_item rows through
 * CommonAccountsIParticipateItemViewHolder, and the base ClickableRecyclerAdapter keeps the items
 * and maps clicked positions back to them.
 */
package ru.solvanor.beeline_wallet.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.CommonAccountsIParticipateItemViewHolder
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccount

class CommonAccountsIParticipateAdapter :
    ClickableRecyclerAdapter<CommonAccount, CommonAccountsIParticipateItemViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CommonAccountsIParticipateItemViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.common_account_iparticipate_item, parent, false)

        // Giving the holder this adapter routes row clicks to the inherited onItemClick, which
        // bounds-checks the position.
        return CommonAccountsIParticipateItemViewHolder(v, this)
    }

    override fun onBind(holder: CommonAccountsIParticipateItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * One row for each element of items, the same count the base class gives.
     */
    override fun getItemCount(): Int = items.size
}
