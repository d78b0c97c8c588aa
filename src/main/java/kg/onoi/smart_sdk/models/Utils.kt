package kg.onoi.smart_sdk.models

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max

object Utils {

    private const val MAX_SIDE = 1280
    private const val JPEG_QUALITY = 80

    /**
     * Rewrites the image at path in place as a JPEG whose longer side is at most 1280 px; a file
     * that can't be decoded is left as it is.
     */
    fun compressAndResize(path: String) {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return

        var sample = 1
        while (max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2
        val decoded = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return

        val scale = MAX_SIDE.toFloat() / max(decoded.width, decoded.height)
        val result = if (scale < 1f) {
            Bitmap.createScaledBitmap(decoded, (decoded.width * scale).toInt(), (decoded.height * scale).toInt(), true)
        } else decoded

        FileOutputStream(File(path)).use { result.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
        if (result !== decoded) decoded.recycle()
        result.recycle()
    }
}
