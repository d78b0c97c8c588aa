/*
 * Base for list adapters that keep their data in a replaceable items list and turn positions
 * reported by holders into item callbacks. Callers assign items, then call a notify method, which
 * swaps an optional empty-state view with the list view, hides an optional progress view and asks
 * RecyclerView to redraw. Subclasses only create holders and implement onBind, and binding is
 * final so the bottom-reached hook runs after every bind.
 */
package ru.solvanor.beeline_wallet.adapters

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener
import ru.solvanor.beeline_wallet.listeners.OnAdapterBottomReachedListener
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener

abstract class ClickableRecyclerAdapter<ItemType, VH: ClickableViewHolder>: RecyclerView.Adapter<VH>(),
    ClickableHolderListener {

    var emptyElementsView: View? = null
    var recyclerView: View? = null
    var progressView: View? = null

    var context: Context? = null

    override fun getItemCount(): Int = items.size

    /**
     * Assigning a new list redraws nothing by itself, so one of the notify methods has to follow.
     */
    var items: List<ItemType> = emptyList()

    /**
     * The default listener ignores taps, so an adapter with no listener assigned reacts to
     * nothing.
     */
    var listener: OnAdapterItemClickListener<ItemType> = object :
        OnAdapterItemClickListener<ItemType> {
        override fun onAdapterItemClick(item: ItemType) {
        }
    }

    var onBottomReachedListener: OnAdapterBottomReachedListener =
        object : OnAdapterBottomReachedListener {
            override fun onReachedBottom() {
            }
        }

    open fun notifyItemChangedDinamic(position: Int) {
        // With an empty list the empty view is shown and the list view is gone. With any items it
        // is the other way round. Any of these views left null is skipped.
        emptyElementsView?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        recyclerView?.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        progressView?.visibility = View.GONE
        notifyItemChanged(position)
    }

    open fun notifyItemsChanged() {
        emptyElementsView?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        recyclerView?.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        progressView?.visibility = View.GONE
        notifyDataSetChanged()
    }

    override fun onItemClick(position: Int) {
        // Holders may report NO_POSITION, or an index left over after the list shrank, and both
        // are dropped.
        if (position != RecyclerView.NO_POSITION && items.size > position) {
            listener.onAdapterItemClick(items[position])
        }
    }

    override fun onItemLongClick(position: Int): Boolean {
        // Returns false for a rejected position, otherwise whatever the listener returns.
        return if (position != RecyclerView.NO_POSITION && items.size > position) {
            listener.onAdapterItemLongClick(items[position])
        } else false
    }

    final override fun onBindViewHolder(holder: VH, position: Int) {
        onBind(holder, position)
        // Fires when the last row is bound. With 20 items, binding position 19 triggers it, and it
        // fires again each time that row is rebound.
        if (position >= items.size - 1)
            onBottomReachedListener.onReachedBottom()
    }

    abstract fun onBind(holder: VH, position: Int)
}
