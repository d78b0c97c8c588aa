/*
 * Activity and view helpers that dial, open sites, share text, load images with Glide and toggle
 * visibility. The iff and els pair forms a conditional value, e.g. "a" iff flag els "b" gives "a"
 * when flag is true and "b" otherwise.
 */
package ru.solvanor.beeline_wallet.extensions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide

fun Activity.callPhone(phone: String?) {
    phone?.let {
        // Uri.encode escapes characters such as "+" before the tel: prefix is added; a null phone
        // does nothing.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone))))
    }
}

infix fun <T> IfElse<T>.els(falseVal: T): T {
    return if (condition) trueVal else falseVal
}

infix fun <T> T.iff(condition: Boolean) = IfElse(condition, this)

fun ImageView?.loadImage(imageUrl: String?) = this?.let {
    Glide.with(it.context).load(imageUrl).into(this)
}

fun Activity.openSite(url: String?) {
    val i = Intent(Intent.ACTION_VIEW)
    when (url?.take(4) != "http") {
        true -> i.data = Uri.parse("http://$url")
        false -> i.data = Uri.parse(url)
    }
    startActivity(i)
}

fun View.setVisible(visible: Boolean) {
    if (visible) {
        visibility = View.VISIBLE
    } else {
        // GONE, not INVISIBLE, so the hidden view also frees its layout space.
        visibility = View.GONE
    }
}

fun Activity.shareIn(productUrl: String?){
    val sendIntent = Intent()
    sendIntent.action = Intent.ACTION_SEND
    sendIntent.putExtra(Intent.EXTRA_TEXT, productUrl)
    sendIntent.type = "text/plain"
    sendIntent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
    when {
        // From API 22 the chooser is shown; below that, the send intent starts directly. Both use
        // request code 10.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 -> {
            startActivityForResult(Intent.createChooser(sendIntent, "Поделиться в:", null), 10)
        }
        else -> {
            startActivityForResult(sendIntent, 10)
        }
    }
}
