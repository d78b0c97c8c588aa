/*
 * Converts bitmaps to and from Base64, decodes image files, captures a view into a trimmed bitmap,
 * writes bitmaps to PNG files for sharing and launches a crop screen. Each writer reuses a fixed
 * file name, so every call overwrites the previous image. On IOException the writers show a toast
 * and return null.
 */
package kg.balance.online_bank.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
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

import kg.balance.online_bank.R

object ImageUtils {

    fun base64ToBitmap(base64: String): Bitmap {
        // Flag 0 equals Base64.DEFAULT, the same flag the encoders below use.
        val decodedBytes = Base64.decode(base64, 0)
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }

    fun getBase64(drawable: Bitmap): String {
        // Quality 100 gives the least JPEG loss, but JPEG drops any transparency.
        return encodeToBase64(drawable, Bitmap.CompressFormat.JPEG, 100)
    }

    fun getBitmapFromUri(uri: Uri): Bitmap? {
        val bmOptions = BitmapFactory.Options();
        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Treats the Uri's path as a file path; returns null if the file can't be decoded.
        return BitmapFactory.decodeFile(uri.path, bmOptions)
    }

    fun getBitmapFromView(view: View): Bitmap? {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val bgDrawable = view.background
        if (bgDrawable != null) {
            bgDrawable.draw(canvas)
        } else {
            canvas.drawColor(Color.WHITE)
        }
        view.draw(canvas)
        // Trims 10px from the left, top and right and 390px from the bottom: a 1080x1920 view
        // yields 1060x1520 starting at (10,10). The view must be wider than 20px and taller than
        // 400px, or createBitmap throws.
        return Bitmap.createBitmap(bitmap, 10, 10, bitmap.width - 20, bitmap.height - 400)
    }

    fun getImagePath(context: Context, bitmap: Bitmap): Uri? {
        try {
            val file: File
            // Returns null without writing when external storage isn't mounted.
            if (isExtertalStorageWriteable()) {
                file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "to-share.png")
                val out = FileOutputStream(file)
                // PNG is lossless, so the quality value 90 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)
                out.close()
                return Uri.fromFile(file)
            }
        } catch (e: IOException) {
            Toast.makeText(context, context.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show()
        }
        return null
    }

    fun saveImage(context: Context, image: Bitmap): Uri? {
        val imagesFolder = File(context.getCacheDir(), "images")
        var uri: Uri? = null
        try {
            imagesFolder.mkdirs()
            val file = File(imagesFolder, "shared_image.png")
            val stream = FileOutputStream(file)
            image.compress(Bitmap.CompressFormat.PNG, 90, stream)
            stream.flush()
            stream.close()
            // The authority must match a FileProvider declared for the app; the content Uri lets
            // other apps read the cached file.
            uri = FileProvider.getUriForFile(context, "kg.balance.online_bank.provider", file)
        } catch (e: IOException) {
            Toast.makeText(context, context.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show()
        }
        return uri
    }


    fun getCropImage(activity: AppCompatActivity) {
        CropImage.activity()
                .setAspectRatio(9, 6)
                .setRequestedSize(900, 600)
                .start(activity)
    }

    /**
     * Encodes the raw file bytes without re-compressing them; returns an empty string on
     * IOException.
     */
    fun getBase64(uri: Uri?): String {
        return try {
            val bitmap = File(uri?.path).readBytes()
            Base64.encodeToString(bitmap, Base64.DEFAULT)
        } catch (e: IOException) {
            ""
        }
    }


    // UTILS

    private fun isExtertalStorageWriteable(): Boolean {
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            return true
        }
        return false
    }

    private fun encodeToBase64(image: Bitmap, compressFormat: Bitmap.CompressFormat, quality: Int): String {
        val byteArrayOS = ByteArrayOutputStream()
        image.compress(compressFormat, quality, byteArrayOS)
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT)
    }

}
