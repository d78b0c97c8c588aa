/*
 * Shows CommonAccount entries, inflating my_common_account_item for each row and binding the
 * account at that position.
 */
package ru.solvanor.beeline_wallet.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.MyCommonAccountItemViewHolder
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccount

class MyCommonAccountAdapter :
    ClickableRecyclerAdapter<CommonAccount, MyCommonAccountItemViewHolder>() {
    /**
     * The count comes straight from items, so an empty list shows no rows.
     */
    override fun getItemCount(): Int = this.items.size

    override fun onBind(holder: MyCommonAccountItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyCommonAccountItemViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.my_common_account_item, parent, false)
        // The adapter itself is handed to each holder as its click listener.
        return MyCommonAccountItemViewHolder(view, this)
    }

}
