/*
 * Converts between bitmaps, Base64 strings, files and Uris, and transforms bitmaps by scaling,
 * rotating, drawing text onto them or rendering a view into one. The saving methods overwrite
 * fixed file names, to-share.png in external Pictures and shared_image.png in cache/images, so
 * each call replaces the last shared image. I/O failures in those two methods show a toast and
 * return a null Uri instead of throwing. getCropImage starts the cropping library's activity, and
 * its result comes back to the given activity.
 */
package ru.solvanor.beeline_wallet.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.theartofdev.edmodo.cropper.CropImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import ru.solvanor.beeline_wallet.R

object ImageUtils {
    /**
     * The Base64 flags are 0, which is DEFAULT, so the output contains a line break every 76
     * characters.
     */
    private fun encodeToBase64(image: Bitmap, compressFormat: Bitmap.CompressFormat, quality: Int): String {
        val byteArrayOS = ByteArrayOutputStream()
        image.compress(compressFormat, quality, byteArrayOS)
        return Base64.encodeToString(byteArrayOS.toByteArray(), 0)
    }

    /**
     * This holds only when the state is exactly "mounted"; a read-only mount counts as not
     * writeable.
     */
    private val isExtertalStorageWriteable: Boolean
        get() = "mounted" == Environment.getExternalStorageState()

    /**
     * Returns null when the decoded bytes are not an image BitmapFactory can read.
     */
    fun base64ToBitmap(base64: String?): Bitmap? {
        val decodedFile = Base64.decode(base64, 0)
        return BitmapFactory.decodeByteArray(decodedFile, 0, decodedFile.size)
    }

    /**
     * The input is copied into a mutable bitmap because a Canvas can only draw on a mutable one,
     * so the caller's bitmap is left unchanged.
     */
    fun drawTextToBitmap(context: Context, bitmap: Bitmap, text: String): Bitmap {
        val resources = context.resources
        val scale = resources.displayMetrics.density
        val bitmap = bitmap.copy(bitmap.config, true)

        val canvas = Canvas(bitmap)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.rgb(61, 61, 61)
        // The text size is 14 density-independent pixels; at a density of 2.0 that is 28 px.
        paint.textSize = (14 * scale).toFloat()
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE)

        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        val x = 50.toFloat()
        // This y is the text baseline, 50 px plus the text height above the bottom edge. On a 600
        // px tall bitmap with 20 px high text bounds, the baseline is at 530.
        val y = (bitmap.height - bounds.height() - 50).toFloat()

        canvas.drawText(text, x, y, paint)

        return bitmap
    }

    fun getBase64(drawable: Bitmap): String {
        // JPEG at quality 100 drops any transparency from the bitmap.
        return encodeToBase64(drawable, Bitmap.CompressFormat.JPEG, 100)
    }

    /**
     * The raw file bytes are encoded without decoding them as an image. A read failure gives an
     * empty string instead of an exception.
     */
    fun getBase64(uri: Uri?): String {
        try {
            val file = File(uri?.path)
            val bytes = file.readBytes()
            return Base64.encodeToString(bytes, Base64.DEFAULT)

        } catch (e: IOException) {
            return ""
        }
    }


    /**
     * The Uri path is decoded as a local file into 32-bit ARGB; the result is null if the file is
     * missing or is not an image.
     */
    fun getBitmapFromUri(uri: Uri): Bitmap? {
        val options = BitmapFactory.Options()

        options.inPreferredConfig = Bitmap.Config.ARGB_8888

        return BitmapFactory.decodeFile(uri.path, options)
    }

    fun getBitmapFromView(view: View): Bitmap? {
        // The view must already be laid out with a non-zero size. A 1080x1920 view gives a
        // full-size bitmap that the crop below reduces to 1060x1520.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val bgDrawable = view.background
        if (bgDrawable != null)
            bgDrawable.draw(canvas)
        else
            canvas.drawColor(Color.WHITE)
        view.draw(canvas)

        // Trims 10px off the left, top and right edges and 390px off the bottom
        return Bitmap.createBitmap(bitmap,
                10,
                10,
                bitmap.width - 20,
                bitmap.height - 400)
    }

    /**
     * Opens the cropper with a fixed 9:6 frame and asks for a 900x600 result.
     */
    fun getCropImage(activity: AppCompatActivity) {

        (CropImage.activity().setAspectRatio(9, 6)).setRequestedSize(900, 600).start(activity)
    }

    fun getImagePath(context: Context, bitmap: Bitmap): Uri? {
        var uri: Uri? = null
        try {
            if (isExtertalStorageWriteable) {
                val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "to-share.png")
                val stream = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream)
                stream.close()
                uri = Uri.fromFile(file)
            }
        } catch (e: IOException) {
            Toast.makeText(context, context.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show()
        }

        return uri
    }

    /**
     * Only landscape bitmaps are turned, by 90 degrees counter-clockwise into portrait; square and
     * portrait bitmaps come back as the same instance.
     */
    fun rotateIfNeeded(bitmap: Bitmap): Bitmap {
        if (bitmap.width > bitmap.height) {
            val matrix = Matrix()
            matrix.postRotate(-90f)
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
        return bitmap
    }

    fun saveImage(context: Context, image: Bitmap): Uri? {
        var textur: Uri? = null
        val imagesFolder = File(context.cacheDir, "images")
        try {
            imagesFolder.mkdirs()
            val file = File(imagesFolder, "shared_image.png")

            val stream = FileOutputStream(file)
            image.compress(Bitmap.CompressFormat.PNG, 90, stream)
            stream.flush()
            stream.close()
            // The content Uri only resolves if this authority matches a FileProvider declared for
            // the app that covers the cache images folder.
            textur = FileProvider.getUriForFile(context, "ru.solvanor.beeline_wallet.provider", file)
        } catch (e: IOException) {
            Toast.makeText(context, context.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show()
        }

        return textur
    }

    /**
     * The longer side is set to its maximum and the shorter side is scaled to match. For example,
     * 2000x1000 with a maximum of 800x800 gives 1000 / (2000 / 800) = 400, so the result is
     * 800x400. A square image is stretched to exactly maxWidth x maxHeight.
     */
    fun scaleAspectRatio(bitmap: Bitmap,
                         maxWidth : Int,
                         maxHeight: Int): Bitmap {
        var width = maxWidth
        var height = maxHeight
        val originalWidth = bitmap.width
        val originalHeight = bitmap.height

        if (originalWidth > originalHeight) {
            height = (originalHeight / (originalWidth.toFloat() / width)).toInt()

        } else if (originalHeight > originalWidth) {
            width = (originalWidth / (originalHeight.toFloat() / height)).toInt()
        }

        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    /**
     * The image is scaled to the full target width and centred vertically. Uncovered rows stay
     * transparent, and overflow is cut evenly at the top and bottom. For example, 400x300 placed
     * in 800x800 scales by 2 and is shifted down by (800 - 600) / 2 = 100.
     */
    fun scaleToFit(bitmap: Bitmap, width: Int, height: Int): Bitmap {

        val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val ratioX = width / bitmap.width.toFloat()

        val scaleMatrix = Matrix()
        val scale = ratioX
        scaleMatrix.postTranslate(0f, (height - bitmap.height * ratioX) / 2f)
        // preScale puts the scale before the earlier translation, so the image is scaled first and
        // then moved by the offset, which is already in target pixels.
        scaleMatrix.preScale(scale, scale)

        val canvas = Canvas(newBitmap)

        val paint = Paint()
        paint.isAntiAlias = true
        paint.isDither = true

        canvas.drawBitmap(bitmap, scaleMatrix, paint)

        return newBitmap
    }
}
