/*
 * Binds entries into list rows through the shared clickable adapter base, which supplies the items
 * list.
 */
package ru.solvanor.beeline_wallet.activities.main.mainpage.useful

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter

class UsefulAdapter : ClickableRecyclerAdapter<Useful, UsefulViewHolder>() {

    override fun onBind(holder: UsefulViewHolder, position: Int) {
        // Reads the entry at this position from the items list held by the base adapter.
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsefulViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_useful, parent, false)
        // The adapter passes itself as the holder's click listener, so it must satisfy that
        // listener type.
        return UsefulViewHolder(view, this)
    }
}
