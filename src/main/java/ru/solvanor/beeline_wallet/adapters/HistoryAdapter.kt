/*
 * Feeds a RecyclerView of history entries, each shown by a HistoryItemViewHolder that gets this
 * adapter as its row click listener and a separate listener for the repay action. Both listeners
 * turn an adapter position into the matching HistoryInfo and pass it to the
 * OnHistoryItemClickListener given to the constructor. Binding the last row fires
 * onReachBottomListener, which a caller can use to load another page and append it with
 * addHistoryItems.
 */
package ru.solvanor.beeline_wallet.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.HistoryItemViewHolder
import ru.solvanor.beeline_wallet.entities.HistoryInfo
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener
import ru.solvanor.beeline_wallet.listeners.OnHistoryItemClickListener
import ru.solvanor.beeline_wallet.utils.ServicesUtil

open class HistoryAdapter(private val listener: OnHistoryItemClickListener) :
    RecyclerView.Adapter<HistoryItemViewHolder>(),
    ClickableHolderListener {
    /**
     * A separate listener for the repay control, so a repay tap reaches onHistoryItemRepay and not
     * onHistoryItemClick; NO_POSITION is skipped because the holder may no longer belong to the
     * adapter.
     */
    protected val repayListener = object : ClickableHolderListener {
        override fun onItemClick(position: Int) {
            if (position != RecyclerView.NO_POSITION)
                listener.onHistoryItemRepay(history[position])
        }
    }
    var onReachBottomListener: Runnable? = null
    var serviceIcon: String? = null
    var repayAvailable: Boolean = false

    private var history = mutableListOf<HistoryInfo>()

    fun setHistoryItems(orders: List<HistoryInfo>) {
        this.history = orders.toMutableList()
    }

    fun addHistoryItems(orders: List<HistoryInfo>) {
        this.history.addAll(orders)
    }

    override fun getItemCount(): Int = this.history.size

    override fun onItemClick(position: Int) {
        if (position != RecyclerView.NO_POSITION)
            listener.onHistoryItemClick(history[position])
    }

    override fun onBindViewHolder(holder: HistoryItemViewHolder, position: Int) {
        val repayAvailable = ServicesUtil.repayBlocked(
            ServicesUtil.getServiceCode(history[position], holder.itemView.context)
        )
        holder.setHistoryItem(
            history[position],
            repayAvailable
        )
        // With 20 items, binding position 19 runs the listener, and it runs again each time that
        // row is rebound.
        if (position == itemCount - 1) {
            onReachBottomListener?.run()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryItemViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.history_item, parent, false)
        // The field is read when the holder is created, so changing it later affects only holders
        // created afterwards.
        return HistoryItemViewHolder(itemView, this, repayListener, repayAvailable)
    }

}
