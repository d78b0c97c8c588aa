/*
 * A framed photo slot that switches between three states: empty with a text label, showing a
 * chosen bitmap, or marked as uploaded on a dark background. The label text comes from the first
 * attribute of the PhotoPreviewView styleable. The close icon returns the view to the empty state
 * through clearImage, which also calls the listener set with setOnImageClearListener. Each state
 * method sets the visibility of every child view, so the methods can be called in any order.
 */
package ru.solvanor.beeline_wallet.views

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import ru.solvanor.beeline_wallet.R

class PhotoPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.photo_preview_view, this, true)
    }

    /**
     * These lookups must stay below the first init block, because Kotlin runs initializers in
     * declaration order and the views exist only after that block has inflated the layout.
     */
    private val bg: FrameLayout = findViewById(R.id.bg)
    private val label: TextView = findViewById(R.id.label)
    private val uploadedLabel: TextView = findViewById(R.id.uploadedLabel)
    private val previewImage: ImageView = findViewById(R.id.previewImage)
    private val closeIcon: View = findViewById(R.id.closeIcon)

    private var onClear: (() -> Unit)? = null

    init {
        val labelAttr = context.obtainStyledAttributes(
            attrs, kg.balance.online_bank.R.styleable.PhotoPreviewView, 0, 0
        )

        // Index 0 is the first attribute of the styleable; if it is not set, the result is null
        // and the label stays empty.
        val text = labelAttr.getString(0)

        labelAttr.recycle()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clipping to the background outline lets the rounded background shape crop the
            // preview image at its corners.
            bg.clipToOutline = true
            bg.outlineProvider = ViewOutlineProvider.BACKGROUND
        }
        label.text = text

        closeIcon.setOnClickListener {
            clearImage()
        }
    }

    fun clearImage() {
        previewImage.setImageDrawable(null)
        closeIcon.visibility = View.GONE
        previewImage.visibility = View.GONE
        label.visibility = View.VISIBLE
        uploadedLabel.visibility = View.GONE
        // The listener runs after the children are reset, so it sees the view already in its empty
        // state.
        onClear?.let {
            it()
        }
        bg.setBackgroundResource(R.drawable.blue_bg_rounded_6dp)
    }

    fun setImageBitmap(image: Bitmap) {
        previewImage.setImageBitmap(image)
        closeIcon.visibility = View.VISIBLE
        previewImage.visibility = View.VISIBLE
        label.visibility = View.GONE
        uploadedLabel.visibility = View.GONE
        bg.setBackgroundResource(R.drawable.blue_bg_rounded_6dp)
    }

    fun setImageUploaded() {
        previewImage.setImageDrawable(null)
        closeIcon.visibility = View.VISIBLE
        previewImage.visibility = View.GONE
        label.visibility = View.GONE
        uploadedLabel.visibility = View.VISIBLE
        bg.setBackgroundResource(R.drawable.dark_bg_rounded_6dp)
    }

    fun setOnImageClearListener(listener: () -> Unit) {
        onClear = listener
    }
}
