/*
 * Provides data-binding adapters that load a URL into an ImageView with Glide and write a Date as
 * text in a pattern given by the layout.
 */
package ru.solvanor.beeline_wallet.base

import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Date

@BindingAdapter("imageUrl")
fun loadImage(
    imageView: ImageView,
    url: String?
) {
    // A null or empty URL starts no load, so the view keeps whatever it already showed.
    if (!url.isNullOrEmpty())
        Glide.with(imageView.context).load(url).into(imageView)
}

@BindingAdapter("dateText", "formatDate")
fun setDateText(textView: TextView, date: Date?, formatDate: String) {
    if (date == null) {
        textView.text = ""
        return
    }
    val formatter = SimpleDateFormat(formatDate)

    textView.text = formatter.format(date)
}
