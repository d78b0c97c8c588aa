/*
 * Reuses HistoryAdapter and changes only how rows are created: every row inflates history_item and
 * is held by a HistoryIncomingItemViewHolder, which gets this adapter and the inherited
 * repayListener.
 */
package ru.solvanor.beeline_wallet.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.HistoryIncomingItemViewHolder
import ru.solvanor.beeline_wallet.adapters.viewholders.HistoryItemViewHolder
import ru.solvanor.beeline_wallet.listeners.OnHistoryItemClickListener

/**
 * Incoming payments history: the rows show the sender and offer no repay.
 */
class IncomingHistoryAdapter(listener: OnHistoryItemClickListener) : HistoryAdapter(listener) {

    /**
     * viewType is not read, so each row gets the same kind of holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryItemViewHolder {
        // The parent supplies layout params, while RecyclerView attaches the row itself.
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.history_item, parent, false)
        return HistoryIncomingItemViewHolder(itemView, this, repayListener)
    }
}
