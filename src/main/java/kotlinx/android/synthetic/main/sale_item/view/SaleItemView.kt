// Stands in for the kotlin-android-extensions synthetic accessors of layout sale_item.
package kotlinx.android.synthetic.main.sale_item.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ru.solvanor.beeline_wallet.R

/**
 * Unlike the activity accessors, these take a View receiver, such as an inflated sale_item row,
 * and search only that view and its children.
 */
val View.organization_icon: ImageView
    get() = findViewById(R.id.organization_icon)

val View.sale_image: ImageView
    get() = findViewById(R.id.sale_image)

val View.sale_price_layout: LinearLayout
    get() = findViewById(R.id.sale_price_layout)

/**
 * favorite_button is an ImageView here; the view under this id must be one, or the read fails on
 * the cast.
 */
val View.favorite_button: ImageView
    get() = findViewById(R.id.favorite_button)

val View.old_price_image: ImageView
    get() = findViewById(R.id.old_price_image)

val View.organization_name: TextView
    get() = findViewById(R.id.organization_name)

val View.promotion_tv: TextView
    get() = findViewById(R.id.promotion_tv)

val View.shareTitle: TextView
    get() = findViewById(R.id.shareTitle)

val View.price: TextView
    get() = findViewById(R.id.price)

/**
 * Looked up anew on each read.
 */
val View.old_price: TextView
    get() = findViewById(R.id.old_price)
