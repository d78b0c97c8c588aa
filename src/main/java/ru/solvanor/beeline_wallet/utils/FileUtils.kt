/*
 * Converts Base64 strings into bitmaps, a PDF file or a temporary image file, and wraps files,
 * text fields, strings, dates and checkbox states as OkHttp multipart request bodies.
 * base64ToBitmap does not return the decoded bitmap directly: it hands it to uploadImage, which
 * rescales it to 512 px wide, writes it as a JPEG under filesDir/temp_img and reads it back. The
 * PDF and PNG parts get a random 32-character file name, while makeFilePart keeps the file's own
 * name. All file and image parts go under the form field "files" unless makePngFilePart is given
 * another field name.
 */
package ru.solvanor.beeline_wallet.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.UUID
import kotlin.random.Random
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

object FileUtils {

    /**
     * Each of the 32 characters is drawn independently from the 62 ASCII letters and digits, so
     * two calls can in principle collide, but that is very unlikely; only the PDF and PNG part
     * builders below use it.
     */
    private fun randomFileName(): String {
        val source = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        return (1..32)
                .map { Random.nextInt(0, source.size) }
                .map(source::get)
                .joinToString("")
    }

    /**
     * The result is whatever uploadImage returns, which is a 512 px wide copy that went through
     * JPEG encoding, not the bitmap decoded here.
     */
    fun base64ToBitmap(context: Context, base64: String?) : Bitmap {
        val decodedFront = Base64.decode(base64, Base64.DEFAULT)
        val bitmap = BitmapFactory.decodeByteArray(decodedFront, 0, decodedFront.size)
        return uploadImage(context, bitmap)
    }

    /**
     * The bytes always go to the same temp.pdf in the app's private files directory, and append is
     * false, so each call overwrites the file written by the previous call.
     */
    fun base64ToPdf(context: Context, base64: String) : File {
        val decodedFile = Base64.decode(base64, 0)

        val file = context.getFileStreamPath("temp.pdf")

        val fos = FileOutputStream(file, false)
        fos.write(decodedFile)
        fos.flush()
        fos.close()

        return file
    }

    /**
     * The Uri's raw path is used as a file system path, so this only works for Uris that point at
     * a real file; a Uri with no path throws on the non-null assertion.
     */
    fun makeFilePart(uri: Uri): MultipartBody.Part {

        val file = File(uri.path!!)

        val mediaType = "image/*".toMediaTypeOrNull()
        val body = RequestBody.create(mediaType, file)
        return MultipartBody.Part.createFormData("files", file.name, body)
    }

    /**
     * The field's text at the moment of the call becomes a plain form value.
     */
    fun makePart(editText: EditText): RequestBody {
        return RequestBody.create(MultipartBody.FORM, editText.text.toString())

    }

    fun makePdfFilePart(file: File) : MultipartBody.Part {
        val mediaType = "application/pdf".toMediaTypeOrNull()
        val body = RequestBody.create(mediaType, file)
        return MultipartBody.Part.createFormData("files", "${randomFileName()}.pdf", body)
    }

    /**
     * This uses the default field name "files", the same one the other file parts use.
     */
    fun makePngFilePart(file: File): MultipartBody.Part {
        return makePngFilePart(file, "files")
    }

    fun makePngFilePart(file: File, fieldName: String): MultipartBody.Part {

        val mediaType = "image/png".toMediaTypeOrNull()
        val body = RequestBody.create(mediaType, file)
        return MultipartBody.Part.createFormData(fieldName, "${randomFileName()}.png", body)
    }

    fun makePart(value: String): RequestBody {
        return RequestBody.create(MultipartBody.FORM, value)
    }

    /**
     * The date is sent as text in whatever format DateUtil.apiDate produces.
     */
    fun makePart(date: Calendar): RequestBody {

        return RequestBody
                .create(MultipartBody.FORM, DateUtil.apiDate(date.time))
    }

    /**
     * The box state is sent as the text "true" or "false".
     */
    fun makePart(checkbox: CheckBox): RequestBody {
        return RequestBody.create(MultipartBody.FORM, checkbox.isChecked.toString())
    }

    /**
     * The temp file gets the prefix "image" and the default suffix in the app cache directory. The
     * method returns null if the stream cannot be opened or the write fails, but an IOException
     * from createTempFile itself reaches the caller.
     */
    @Throws(IOException::class)
    fun saveImage(context: Context, imageData: String): File? {

        val decodedFile = Base64.decode(imageData, 0)


        val file = File.createTempFile(
                "image",
                null,
                context.cacheDir
        )

        val fos: FileOutputStream
        try {
            fos = FileOutputStream(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        }

        val bos = BufferedOutputStream(fos)
        try {
            bos.write(decodedFile)
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            // Closing the buffered stream here also flushes it, so the bytes still held in the
            // buffer reach the file even after a successful write.
            try {
                bos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        return file
    }

    /**
     * Each call adds a new UUID-named JPEG to temp_img, and this method does not delete any of
     * them.
     */
    fun uploadImage(context: Context, bitmap: Bitmap): Bitmap {
        val folder = File(context.filesDir.toString() + File.separator + "temp_img")
        if (!folder.exists())
            try {
                folder.mkdir()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        // A fresh UUID in each name keeps calls from overwriting each other's files.
        val imageFile = File(folder, "image" + UUID.randomUUID().toString() + ".jpg")
        val width = 512
        // The height keeps the aspect ratio at a fixed width of 512, so images narrower than 512
        // px are enlarged. For example, 1024x768 becomes 768 × (512 / 1024) = 384, which gives
        // 512x384.
        val height = (bitmap.height.toDouble() * (width.toDouble() / bitmap.width.toDouble())).toInt()
        val out = Bitmap.createScaledBitmap(bitmap, width, height, true)

        try {
            val outputStream = FileOutputStream(imageFile)
            val quality = 100
            out.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            outputStream.flush()
            outputStream.close()
        } catch (e: Exception) {
            // A failed write only shows a toast; execution goes on to the read-back below.
            Toast.makeText(context, "Ошибка загрузки фото", Toast.LENGTH_LONG).show()
        }

        // Reading the file back makes the returned bitmap show the JPEG encoding. If the file is
        // missing or cannot be decoded, the in-memory scaled bitmap is returned instead.
        val bitmap2 = BitmapFactory.decodeFile(File(imageFile.path).path)

        return bitmap2 ?: out

    }
}
