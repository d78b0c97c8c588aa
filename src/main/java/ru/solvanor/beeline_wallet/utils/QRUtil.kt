/*
 * Renders text as a square QR code bitmap using ZXing, and returns null when encoding throws
 * WriterException.
 */
package ru.solvanor.beeline_wallet.utils

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import java.util.EnumMap

object QRUtil {

    fun makeQrFromText(text: String, size: Int): Bitmap? {
        val bitMatrix: BitMatrix
        try {

            val hintsMap = EnumMap<EncodeHintType, Any>(
                EncodeHintType::class.java
            )
            // Sets the blank border around the code to 2 modules wide.
            hintsMap[EncodeHintType.MARGIN] = 2

            bitMatrix = MultiFormatWriter().encode(
        text,
        BarcodeFormat.QR_CODE,
        size,
        size,
        hintsMap
            )

        } catch (e: WriterException) {
            return null
        }

        val matrixWidth = bitMatrix.width
        val matrixHeight = bitMatrix.height
        val pixels = IntArray(matrixWidth * matrixHeight)

        for (y in 0 until matrixHeight) {
            val offset = y * matrixWidth
            for (x in 0 until matrixWidth) {
                // Rows are stored one after another, so pixel (x, y) sits at y * width + x; set
                // modules become opaque black and the rest opaque white.
                pixels[offset + x] = if (bitMatrix.get(x, y)) -0x1000000 else -0x1
            }
        }

        // Height is used for both sides, which matches the width because encode was given size for
        // both dimensions.
        return Bitmap.createBitmap(matrixHeight, matrixHeight, Bitmap.Config.ARGB_4444).also {
            it.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight)
        }
    }
}
