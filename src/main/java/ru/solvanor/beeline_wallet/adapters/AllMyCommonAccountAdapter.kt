/*
 * Shows a list of CommonAccount items by inflating all_my_common_accounts_item rows and binding
 * each one through AllMyCommonAccountsItemViewHolder, while ClickableRecyclerAdapter keeps the
 * item list and turns clicked positions into item callbacks.
 */
package ru.solvanor.beeline_wallet.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.AllMyCommonAccountsItemViewHolder
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccount

class AllMyCommonAccountAdapter : ClickableRecyclerAdapter<CommonAccount, AllMyCommonAccountsItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllMyCommonAccountsItemViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.all_my_common_accounts_item, parent, false)
        // Passing the adapter as the holder's listener sends row clicks back as positions to the
        // inherited onItemClick, which checks bounds before looking up the item.
        return AllMyCommonAccountsItemViewHolder(v, this)
    }

    override fun onBind(holder: AllMyCommonAccountsItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
