/*
 * A photo slot widget that inflates its own layout and switches among three states. Empty shows
 * the label from android:text. Preview shows a local bitmap with a close icon. Uploaded shows the
 * uploaded label on a dark background with the close icon and no image. Tapping the close icon or
 * calling clearImage returns to the empty state and notifies the listener set by
 * setOnImageClearListener.
 */
package kg.balance.online_bank.ui.views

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
import kg.balance.online_bank.R

class PhotoPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val bg: FrameLayout
    private val label: TextView
    private val uploadedLabel: TextView
    private val previewImage: ImageView
    private val closeIcon: View
    /**
     * This stays null until setOnImageClearListener is called; until then clearImage skips the
     * callback.
     */
    private var onClear: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.photo_preview_view, this, true)
        bg = findViewById(R.id.bg)
        label = findViewById(R.id.label)
        uploadedLabel = findViewById(R.id.uploadedLabel)
        previewImage = findViewById(R.id.previewImage)
        closeIcon = findViewById(R.id.closeIcon)

        // Clip the preview to the rounded background shape
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bg.clipToOutline = true
            bg.outlineProvider = ViewOutlineProvider.BACKGROUND
        }

        // Only android:text is read. The default style attribute and resource are both 0, so the
        // label comes only from the XML attributes.
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.PhotoPreviewView,
            0,
            0
        )

        val textAttribute = typedArray.getString(R.styleable.PhotoPreviewView_android_text)
        typedArray.recycle()

        label.text = textAttribute
        closeIcon.setOnClickListener { clearImage() }
    }

    /**
     * The listener runs before the background is reset to the blue one, so any background a
     * listener sets during this call is overwritten.
     */
    fun clearImage() {
        previewImage.setImageDrawable(null)
        closeIcon.visibility = View.GONE
        previewImage.visibility = View.GONE
        label.visibility = View.VISIBLE
        uploadedLabel.visibility = View.GONE
        onClear?.invoke()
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

    /**
     * Drops any bitmap preview but keeps the close icon visible, so an uploaded photo can still be
     * cleared.
     */
    fun setImageUploaded() {
        previewImage.setImageDrawable(null)
        closeIcon.visibility = View.VISIBLE
        previewImage.visibility = View.GONE
        label.visibility = View.GONE
        uploadedLabel.visibility = View.VISIBLE
        bg.setBackgroundResource(R.drawable.dark_bg_rounded_6dp)
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setOnImageClearListener(listener: () -> Unit) {
        this.onClear = listener
    }
}
