/*
 * Fills one template search row: bind sets the template name as the title and loads the icon of
 * the template's service with Glide. The payment method is stored on the holder but bind does not
 * read it.
 */
package ru.solvanor.beeline_wallet.features.search.templates

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.PaymentTemplate
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class SearchTemplateItemViewHolder(
    itemView: View,
    listener: ClickableHolderListener,
    val paymentMethod: PaymentMethod
) : ClickableViewHolder(itemView, listener) {

    val icon: ImageView = itemView.findViewById(R.id.imageSearch)
    val title: TextView = itemView.findViewById(R.id.textTitleSearch)

    fun bind(template: PaymentTemplate) {
        Glide.with(icon.context)
            .load(icon.context.getString(R.string.icon_adress_show) + template.service.imagePath)
            .into(icon)
        title.text = template.name
    }

}
