/*
 * Shows the same entries as the list adapter, but in a grid layout, with the same holder and
 * binding.
 */
package ru.solvanor.beeline_wallet.activities.main.mainpage.useful

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter

class UsefulGridAdapter : ClickableRecyclerAdapter<Useful, UsefulViewHolder>() {

    override fun onBind(holder: UsefulViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsefulViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_useful_grid, parent, false)
        // Only the inflated layout differs from the list adapter, and it must hold the view ids
        // the holder looks up.
        return UsefulViewHolder(view, this)
    }
}
