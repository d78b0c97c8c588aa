/*
 * Generic adapter for simple lists in which subclasses give a layout id and override onBind and
 * onItemClick(item, position), while the RecyclerView callbacks stay final here. Every row is
 * inflated from the same layout, and each LiteViewHolder reports taps back to this adapter by
 * position.
 */
package ru.solvanor.beeline_wallet.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import ru.solvanor.beeline_wallet.listeners.OnItemClickListener

open class LiteRecyclerAdapter<T>(var items: List<T>, @LayoutRes val layout: Int) :
    RecyclerView.Adapter<LiteRecyclerAdapter.LiteViewHolder>(), OnItemClickListener {

    final override fun getItemCount(): Int = items.size


    /**
     * Turns a raw adapter position into its item; NO_POSITION arrives when the row is removed or
     * not yet laid out, and is dropped.
     */
    final override fun onItemClick(position: Int) {
        if (position != RecyclerView.NO_POSITION) onItemClick(items[position], position)
    }


    open fun onItemClick(item: T, position: Int) {}

    open fun onBind(holder: LiteViewHolder, item: T) {
    }

    final override fun onBindViewHolder(holder: LiteViewHolder, position: Int) {
        onBind(holder, items[position])
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiteViewHolder {
        return LiteViewHolder(
            LayoutInflater.from(parent.context).inflate(layout, parent, false),
            this
        )
    }

    class LiteViewHolder(view: View, listener: OnItemClickListener) :
        RecyclerView.ViewHolder(view) {
        init {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // adapterPosition is read at tap time, not bind time, so the position follows
                    // the row after items shift.
                    listener.onItemClick(adapterPosition)
                }
            })
        }

        /**
         * The cast is unchecked: the caller's type argument must match the view with that id, and
         * a mismatch shows up only where the result is used.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T : View> getView(@IdRes id: Int): T = itemView.findViewById<View>(id) as T
    }
}
