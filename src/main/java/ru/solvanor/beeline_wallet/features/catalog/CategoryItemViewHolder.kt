/*
 * Binds one category row: a click reports the row's adapter position to the listener, and
 * setCategory fills the title and icon and shows a services count badge only when the category has
 * services.
 */
package ru.solvanor.beeline_wallet.features.catalog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.Category
import ru.solvanor.beeline_wallet.listeners.OnItemClickListener
import ru.solvanor.beeline_wallet.utils.ServicesUtil

class CategoryItemViewHolder(itemView: View, listener: OnItemClickListener) : RecyclerView.ViewHolder(itemView) {
    private val servicesCountView: TextView
    private val txtTitle: TextView
    private val icon: ImageView

    init {
        // adapterPosition is read at click time, so it can be RecyclerView.NO_POSITION while an
        // update is pending; the listener must handle that.
        itemView.setOnClickListener { listener.onItemClick(adapterPosition) }
        icon = itemView.findViewById(R.id.imageItemCategory)
        servicesCountView = itemView.findViewById(R.id.serviceCountItemCategory)
        txtTitle = itemView.findViewById(R.id.textItemCategory)
    }

    fun setCategory(category: Category) {
        val servicesCount: Int = ServicesUtil.getCountForCategory(category.id)
        // A count of 3 shows "3"; a count of 0 hides the badge.
        if (servicesCount > 0) {
            servicesCountView.visibility = View.VISIBLE
            servicesCountView.text = servicesCount.toString()
        } else {
            // GONE also frees the badge's layout space, and both branches set visibility so a
            // recycled holder does not keep a badge from its previous category.
            servicesCountView.visibility = View.GONE
        }
        Glide.with(icon.context).load(category.image).into(icon)
        txtTitle.text = category.name
    }
}
