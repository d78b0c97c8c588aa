/*
 * Streams an HTTP response body into a named file in the external storage Download folder and
 * reports success as a boolean.
 */
package ru.solvanor.beeline_wallet.utils

import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import okhttp3.ResponseBody

object FileDownloadUtil {

    fun saveFileToDisc(body: ResponseBody, fileName: String): Boolean {
        val extRoot = Environment.getExternalStorageDirectory()
        val folderPath = extRoot.absolutePath + "/Download"
        val folder = File(folderPath)
        // Creates the folder when it is missing and leaves an existing folder as it is.
        folder.mkdirs()
        val fileToDownload = File(folder, fileName)
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null

        try {
            val fileReader = ByteArray(8192)

            body.contentLength()

            inputStream = body.byteStream()
            outputStream = FileOutputStream(fileToDownload)
            // Copies in chunks of up to 8192 bytes until read returns -1 at the end of the stream.
            while (true) {
                val read = inputStream!!.read(fileReader)

                if (read == -1) {
                    break
                }

                outputStream.write(fileReader, 0, read)
            }

            outputStream.flush()

            return true
        } catch (e: Exception) {
            return false
        } finally {
            inputStream?.close()

            outputStream?.close()
        }
    }
}
