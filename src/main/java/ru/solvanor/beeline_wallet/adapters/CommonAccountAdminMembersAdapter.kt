/*
 * Lists CommonAccountMember entries in contact_item rows through
 * CommonAccountAdminMembersItemsViewHolder, inheriting item storage, count and position-to-item
 * click mapping from ClickableRecyclerAdapter.
 */
package ru.solvanor.beeline_wallet.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.CommonAccountAdminMembersItemsViewHolder
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccountMember

class CommonAccountAdminMembersAdapter :
    ClickableRecyclerAdapter<CommonAccountMember, CommonAccountAdminMembersItemsViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CommonAccountAdminMembersItemsViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // still gives the row its layout params.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.contact_item, parent, false)
        return CommonAccountAdminMembersItemsViewHolder(v, this)
    }

    override fun onBind(holder: CommonAccountAdminMembersItemsViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
