/*
 * Supplies service account rows to a RecyclerView, inflating gas_accounts_item for each holder and
 * binding the item at the given position from the inherited items list. The adapter passes itself
 * to each holder as its click listener.
 */
package ru.solvanor.beeline_wallet.features.gazprom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount

class GazpromAccountsAdapter :
    ClickableRecyclerAdapter<ServiceAccount, GazpromAccountViewHolder>() {
    override fun onBind(holder: GazpromAccountViewHolder, position: Int) {
        // A holder with no adapter position is left unbound, so items is never indexed with -1.
        if (position!=RecyclerView.NO_POSITION)
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GazpromAccountViewHolder {
        return GazpromAccountViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.gas_accounts_item,parent,false),this)
    }
}
