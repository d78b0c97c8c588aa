/*
 * Binds a cafe list row: title, a subtitle rendered from HTML, an image loaded from a URL with
 * Glide, the new and best flags, and a discount badge. The caller passes every value in directly.
 * The view fields are public vars, so code outside the holder can reach or replace them.
 */
package ru.solvanor.beeline_wallet.adapters.viewholders

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener
import ru.solvanor.beeline_wallet.utils.notNull

class NambaFoodObjectViewHolder(view: View, listener: ClickableHolderListener) :
    ClickableViewHolder(view, listener) {
    var title: TextView = view.findViewById(R.id.namba_food_cafe_item_title)
    var subtitle: TextView = view.findViewById(R.id.namba_food_cafe_item_subtitle)
    var image: ImageView = view.findViewById(R.id.namba_food_cafe_item_image)
    var discountView: TextView = view.findViewById(R.id.namba_food_cafe_item_discount)
    var newFlag : View = view.findViewById(R.id.namba_food_cafe_item_new_flag)
    var bestFlag : View = view.findViewById(R.id.namba_food_cafe_item_best_flag)

    fun bind(
        title: String?,
        subtitle: String?,
        image: String?,
        isNew: Boolean,
        isBest: Boolean,
        discount: Int
    ) {
        this.title.text = title
        // The subtitle is parsed as HTML twice, so entity-escaped markup such as "&lt;b&gt;"
        // renders as bold rather than as literal tags. A null subtitle goes through notNull first.
        this.subtitle.text = Html.fromHtml(Html.fromHtml(subtitle.notNull()).toString())
        val context = this.image.context
        Glide.with(context).load(image)
            .into(this.image)
        // The flags use GONE rather than INVISIBLE, so a hidden flag frees its space in the
        // layout.
        newFlag.visibility = if (isNew) View.VISIBLE else View.GONE
        bestFlag.visibility = if (isBest) View.VISIBLE else View.GONE
        // The badge shows only for a positive discount; 0 or a negative value hides it.
        if (discount > 0) {
            discountView.visibility = View.VISIBLE
        } else
            discountView.visibility = View.GONE
        // The text is set even when the badge is hidden; a discount of 15 becomes "15 %".
        discountView.text = "$discount %"
    }
}
