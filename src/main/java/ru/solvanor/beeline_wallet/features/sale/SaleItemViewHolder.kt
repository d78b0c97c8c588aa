/*
 * Binds one Sale into a list row: it loads the small and large images, fills in the organization
 * name, promotion text and title, and sets the price and favorite views. The price block is shown
 * only for a non-null, non-zero price, and the struck old price only when it is higher than the
 * current one. The favorite button only forwards the sale and its position to favoriteListener and
 * does not change its own icon, so the icon changes only when the row is bound again.
 */
package ru.solvanor.beeline_wallet.features.sale

import android.view.View

import kotlinx.android.synthetic.main.sale_item.view.*

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.sale.Sale
import ru.solvanor.beeline_wallet.extensions.loadImage
import ru.solvanor.beeline_wallet.extensions.setVisible
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class SaleItemViewHolder(
    view: View,
    listener: ClickableHolderListener,
    var favoriteListener: SaleRecyclerAdapter.Listener
) : ClickableViewHolder(view, listener) {

    private val organizationIcon = view.organization_icon
    private val saleImage = view.sale_image
    private val salePriceLayout = view.sale_price_layout
    private val favoriteButton = view.favorite_button
    private val oldPriceImage = view.old_price_image
    private val organizationName = view.organization_name
    private val promotionTv = view.promotion_tv
    private val shareTitle = view.shareTitle
    private val price = view.price
    private val oldPrice = view.old_price

    fun bind(sale: Sale, position: Int) {
        organizationIcon.loadImage(sale.pathSmallImg)
        saleImage.loadImage(sale.pathLargeImg)
        organizationName.text = sale.organization?.title

        val promotionVisibility = sale.discountOrPresent
        promotionTv.text = promotionVisibility
        promotionTv.setVisible(!promotionVisibility.isNullOrEmpty())

        shareTitle.text = sale.shareTitle

        if (sale.price != null && sale.price != 0.0) {
            salePriceLayout.setVisible(true)
            // toInt truncates toward zero, so a price of 149.9 is shown as 149 followed by the som
            // string.
            price.text = "${sale.price!!.toInt()} ${itemView.context.resources.getString(R.string.som)}"

            // Example: price 100.0 with oldPrice 150.0 shows both prices; an oldPrice of 100.0 or
            // 80.0 hides the old price and its image.
            if (sale.oldPrice!= null && sale.oldPrice!! > sale.price!!) {
                oldPrice.setVisible(true)
                oldPriceImage.setVisible(true)
                oldPrice.text = "${sale.oldPrice!!.toInt()} ${itemView.context.resources.getString(R.string.som)}"
            } else {
                // Both visibility states are set explicitly because a recycled holder keeps
                // whatever the previous sale left visible.
                oldPrice.setVisible(false)
                oldPriceImage.setVisible(false)
            }

        } else {
            salePriceLayout.setVisible(false)
        }



        // isFavorite must be non-null here; a null value throws at this line.
        if (sale.isFavorite!!) {
            favoriteButton.setImageDrawable(itemView.context.resources.getDrawable(R.drawable.ic_sale_favorites_active))
        } else {
            favoriteButton.setImageDrawable(itemView.context.resources.getDrawable(R.drawable.ic_sale_favorites_noactive))
        }

        // The listener is set again on every bind, so a click reports the sale currently shown.
        favoriteButton.setOnClickListener {
            favoriteListener.onFavoriteClick(sale, position)
        }

    }
}
