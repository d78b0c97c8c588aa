package ru.solvanor.beeline_wallet.features.catalog

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.Service

class PopularsAdapter : ClickableRecyclerAdapter<Service, PopularItemViewHolder>() {

    fun getItem(position: Int): Service {
        return items[position]
    }

    override fun onBind(holder: PopularItemViewHolder, position: Int) {
        // Binding and getItem both index items directly, so a position outside the list, such as
        // NO_POSITION from a click, throws.
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopularItemViewHolder {
        // The adapter passes itself as the click listener, and attachToRoot is false because
        // RecyclerView attaches the view itself while the parent's layout params still apply.
        return PopularItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.popular_item, parent, false), this)
    }
}
