/*
 * Fills one sale detail row from a Sale and routes its clicks and rating changes to the adapter's
 * Listener. The views are looked up once, when the holder is built, and reused on every bind.
 * onBind therefore resets each view's text, visibility, phone rows and listeners for the new sale,
 * so nothing depends on what an earlier sale left behind. Every callback captures the sale and
 * position of the bind that set it.
 */
package ru.solvanor.beeline_wallet.features.sale

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.sale.Sale
import ru.solvanor.beeline_wallet.extensions.loadImage
import ru.solvanor.beeline_wallet.extensions.setVisible

class SaleDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val favorite = itemView.findViewById<ImageView>(R.id.favorite)
    private val saleImage = itemView.findViewById<ImageView>(R.id.sale_image)
    private val oldPriceImage = itemView.findViewById<ImageView>(R.id.old_price_image)
    private val organizationIcon = itemView.findViewById<CircleImageView>(R.id.organization_icon)
    private val organizationName = itemView.findViewById<TextView>(R.id.organization_name)
    private val shortTitle = itemView.findViewById<TextView>(R.id.short_title)
    private val salePercentTv = itemView.findViewById<TextView>(R.id.sale_percent_tv)
    private val salePrice = itemView.findViewById<TextView>(R.id.sale_price)
    private val oldPrice = itemView.findViewById<TextView>(R.id.old_price)
    private val saleTitle = itemView.findViewById<TextView>(R.id.sale_title)
    private val saleDescription = itemView.findViewById<TextView>(R.id.sale_description)
    private val address = itemView.findViewById<TextView>(R.id.address)
    private val workTime = itemView.findViewById<TextView>(R.id.work_time)
    private val scanButton = itemView.findViewById<TextView>(R.id.scan_button)
    private val shareButton = itemView.findViewById<TextView>(R.id.share_button)
    private val averageRating = itemView.findViewById<TextView>(R.id.average_rating)
    private val myRatingTitle = itemView.findViewById<TextView>(R.id.my_rating_title)
    private val promoLink = itemView.findViewById<TextView>(R.id.promo_link)
    private val phoneContainer = itemView.findViewById<LinearLayout>(R.id.phone_container)
    private val shareLayout = itemView.findViewById<ConstraintLayout>(R.id.share_layout)
    private val ratingBar = itemView.findViewById<RatingBar>(R.id.rating_bar)
    private var isFirst = true

    fun onBind(
            sale: Sale,
            listener: SaleDetailAdapter.Listener,
            position: Int
    ) {
        // A null isFavorite makes the whole bind throw, so every Sale that reaches this holder
        // needs that flag set.
        favorite.setVisible(sale.isFavorite ?: throw NullPointerException())
        saleImage.loadImage(sale.pathLargeImg)

        organizationIcon.loadImage(sale.pathSmallImg)


        organizationName.text = sale.organization?.title


        shortTitle.text = sale.category

        // The text is built even when price is null, and the next line hides the view in that
        // case. The old price below uses the same pairing.
        salePrice.text = "${sale.price?.toInt()} ${itemView.context.resources.getString(R.string.som)}"
        salePrice.setVisible(sale.price != null)
        oldPrice.setVisible(sale.oldPrice != null)
        oldPriceImage.setVisible(sale.oldPrice != null)

        salePercentTv.text = sale.discountOrPresent

        // Only the visibility of the work time view is set here; this method never sets its text.
        workTime.setVisible(sale.organization?.workTime.isNullOrEmpty().not())

        salePercentTv.setVisible(sale.discountOrPresent.isNullOrEmpty().not())
        oldPrice.text = sale.oldPrice.toString() + " " + itemView.context.resources.getString(R.string.som)
        saleTitle.text = sale.title
        averageRating.text = sale.rating?.toInt().toString()

        // A recycled holder still has the previous row's listener; it must not see this assignment.
        ratingBar.setOnRatingBarChangeListener(null)
        // Both null and 0 count as no rating, giving zero stars and the rate_promo title; any
        // other value, such as 4, shows 4 stars and the your_rateng title.
        if (sale.userRating == null || sale.userRating == 0) {
            ratingBar.rating = 0f
            myRatingTitle.text = itemView.context.getString(R.string.rate_promo)
        } else {
            ratingBar.rating = sale.userRating?.toFloat()
                    ?: throw NullPointerException()
            myRatingTitle.text = itemView.context.getString(R.string.your_rateng)
        }
        isFirst = false
        saleDescription.text = sale.description

        // Only the first address is shown. The label and address are joined with a space, and the
        // bold style and primaryTextColor cover only the label: with a 7-character label the spans
        // cover indices 0 to 6.
        if (sale.organization?.addresses.isNullOrEmpty()) {
            address.setVisible(false)
        } else {
            val addressLabelText = itemView.context.resources.getString(R.string.organization_address)
            val addressText = "$addressLabelText ${sale.organization?.addresses?.get(0)?.address}"
            val span = SpannableString(addressText)
            span.setSpan(StyleSpan(Typeface.BOLD), 0, addressLabelText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            span.setSpan(ForegroundColorSpan(itemView.context.resources.getColor(R.color.primaryTextColor)), 0, addressLabelText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            address.setText(span, TextView.BufferType.SPANNABLE)
            address.setVisible(true)
        }

        promoLink.text = sale.organization?.url
        // The click listener is attached only when a url is present; otherwise the view is GONE,
        // so a listener left from an earlier row cannot be tapped.
        if (sale.organization?.url.isNullOrEmpty()) {
            promoLink.visibility = View.GONE
        } else {
            promoLink.visibility = View.VISIBLE
            promoLink.setOnClickListener {
                listener.onLinkClick(sale.organization?.url)
            }
        }

        // This is set whether or not the address is shown; a hidden view receives no taps.
        address.setOnClickListener {
            listener.onAddressClick(sale)
        }
        // contact is split on single spaces, so "a b" gives two rows. Two spaces in a row produce
        // an empty string that still gets its own row, and a null contact adds no rows.
        val phones = sale.organization?.contact?.split(" ")
        // Without this clear, a recycled holder would keep the previous sale's phone rows and add
        // these after them.
        phoneContainer.removeAllViews()
        phones?.forEach { phone ->
            val textView = TextView(itemView.context)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            textView.layoutParams = params
            // setPadding takes pixels, while the text size below is in sp.
            textView.setPadding(5, 0, 5, 8)
            textView.setTextColor(itemView.context.resources.getColor(R.color.settingsGroupTitleColor))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            textView.text = phone
            phoneContainer.addView(textView)
            textView.setOnClickListener {
                listener.onCallClick(phone)
            }
        }
        // This listener is set after the rating is assigned above; the old one was removed first,
        // so that assignment cannot send a rating for a recycled holder's previous sale.
        ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            listener.onRateClick(sale, rating.toDouble(), position)
        }
        // Share and scan pass the Sale captured at this bind, and a later rebind replaces these
        // listeners with ones for the new sale.
        shareLayout.setOnClickListener {
            listener.onShareClick(sale)
        }
        scanButton.setOnClickListener {
            listener.onScanClick(sale)
        }

    }
}
