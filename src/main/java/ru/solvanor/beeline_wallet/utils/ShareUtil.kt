/*
 * Opens Android's share chooser, either for plain text or for a bitmap written to a file.
 */
package ru.solvanor.beeline_wallet.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

object ShareUtil {

    fun shareText(context: Context, text: String, title: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(intent, title))
    }

    /**
     * The bitmap is saved as a PNG in the app's files and handed over through the app's
     * FileProvider.
     */
    fun shareBitmap(context: Context?, bitmap: Bitmap, title: String) {
        if (context == null) return
        // The file name is fixed, so each call overwrites the previous shared image.
        val file = File(context.filesDir, "share.png")
        FileOutputStream(file, false).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The read-grant flag lets the chosen app open the content URI.
        val intent = Intent(Intent.ACTION_SEND).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // FileProvider.getUriForFile throws unless this authority matches a FileProvider that
        // covers the files directory.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "ru.solvanor.beeline_wallet.provider", file))
        intent.type = "image/png"
        context.startActivity(Intent.createChooser(intent, title))
    }
}
