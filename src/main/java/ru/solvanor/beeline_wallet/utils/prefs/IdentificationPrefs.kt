/*
 * Stores a user's identification progress: the IdentificationData object as JSON in private shared
 * preferences, plus passport, selfie and signature images as PNG files in the app's internal
 * storage. Saving data raises a changed flag that only setDataSaved lowers. Because the flag
 * defaults to true, data that was never saved also reads as changed. Image accessors come in save,
 * get, clear and file groups that share one filename per image, and the signature also writes a
 * second, scaled copy. clear empties the preferences and deletes every image file.
 */
package ru.solvanor.beeline_wallet.utils.prefs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import java.io.File
import java.io.IOException

import ru.solvanor.beeline_wallet.entities.identification.IdentificationData
import ru.solvanor.beeline_wallet.entities.identification.Section
import ru.solvanor.beeline_wallet.utils.ImageUtils

private const val SHARED_PREFERENCES = "IDENTIFICATION_PREFS"

private const val IDENTIFICATION_ENTITY = "identification_entity"
private const val IDENTIFICATION_DATA_CHANGED = "identification_data_changed"

private const val KEY_PASSPORT_SIDE = "passport_side"

private const val PASSPORT_FRONT_FILENAME = "passport_front.png"
private const val PASSPORT_BACK_FILENAME = "passport_back.png"
private const val SELFIE_FILENAME = "selfie.png"
private const val SIGNATURE_FILENAME = "signature.png"
private const val SIGNATURE_SCALED_FILENAME = "signature_scaled.png"
private const val SELFIE_WITH_PASSPORT_FILENAME = "selfie_with_passport.png"

class IdentificationPrefs(context: Context) {

    /**
     * The same named preferences file holds the JSON entity, the changed flag and the passport
     * side, so clearing it resets all three at once.
     */
    private val sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE)

    private val gson = Gson()

    /**
     * Decodes a stored PNG as ARGB_8888 and closes the stream on both paths. A missing file raises
     * FileNotFoundException, which is an IOException, so null is returned, just as when decoding
     * yields null.
     */
    private fun getBitmap(context: Context, filename: String): Bitmap? {
        try {
            context.openFileInput(filename).let { fis ->
                val options = BitmapFactory.Options()
                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                BitmapFactory.decodeStream(fis, null, options)?.let {
                    fis.close()
                    return it
                }
                fis.close()
            }
        } catch (t: IOException) {}
        return null
    }

    /**
     * PNG is lossless, so the quality value 90 is ignored. MODE_PRIVATE replaces any existing file
     * with this name rather than appending to it.
     */
    private fun saveBitmap(context: Context, bitmap: Bitmap, filename: String) {
        context.openFileOutput(filename, Context.MODE_PRIVATE).let { fos ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)
            fos.flush()
            fos.close()
        }
    }

    private fun clearBitmap(context: Context, filename: String) {
        // deleteFile returns false for a file that does not exist, and that result is ignored
        // here.
        context.deleteFile(filename)
    }

    /**
     * Reads the data fresh from preferences and returns true only if every Section value passes
     * isSectionFilled.
     */
    fun allSectionsAreFilled() : Boolean {
        return getIdentificationData().let {
            Section.values().all { section -> it.isSectionFilled(section) }
        }
    }

    fun clear(context: Context) {
        // apply writes the empty preferences asynchronously, while the file deletions below happen
        // at once.
        sharedPrefs.edit().clear().apply()
        clearPassportFrontBitmap(context)
        clearPassportBackBitmap(context)
        clearSelfieBitmap(context)
        clearSignatureBitmap(context)
        // The selfie-with-passport image is deleted here as well.
        clearSelfieWithPassportBitmap(context)
    }

    fun clearPassportBackBitmap(context: Context) = clearBitmap(context, PASSPORT_BACK_FILENAME)

    fun clearPassportFrontBitmap(context: Context) = clearBitmap(context, PASSPORT_FRONT_FILENAME)

    fun clearSelfieBitmap(context: Context) = clearBitmap(context, SELFIE_FILENAME)

    fun clearSelfieWithPassportBitmap(context: Context) = clearBitmap(context, SELFIE_WITH_PASSPORT_FILENAME)

    /**
     * Removes both the full signature and the scaled copy that saveSignatureBitmap writes.
     */
    fun clearSignatureBitmap(context: Context) {
        clearBitmap(context, SIGNATURE_FILENAME)
        clearBitmap(context, SIGNATURE_SCALED_FILENAME)
    }

    /**
     * Falls back to "front" when no side has been set; the elvis only satisfies the nullable
     * return type of getString.
     */
    fun getCurrentPassportSide() = sharedPrefs.getString(KEY_PASSPORT_SIDE, "front") ?: "front"

    fun getIdentificationData(): IdentificationData {
        val json = sharedPrefs.getString(IDENTIFICATION_ENTITY, null)
        if (json != null) {
            return try {
                gson.fromJson(json, IdentificationData::class.java)
            } catch (t: JsonSyntaxException) {
                sharedPrefs.edit().clear().apply()
                IdentificationData()
            }
        }

        return IdentificationData()
    }

    fun getPassportBackBitmap(context: Context): Bitmap? {
        return getBitmap(context, PASSPORT_BACK_FILENAME)
    }

    /**
     * The File is built from the name alone, so it points at the path even when no image has been
     * saved.
     */
    fun getPassportBackFile(context: Context): File {
        return context.getFileStreamPath(PASSPORT_BACK_FILENAME)
    }

    fun getPassportFrontBitmap(context: Context): Bitmap? {
        return getBitmap(context, PASSPORT_FRONT_FILENAME)
    }

    fun getPassportFrontFile(context: Context): File {
        return context.getFileStreamPath(PASSPORT_FRONT_FILENAME)
    }

    fun getScaledSignatureFile(context: Context): File {
        return context.getFileStreamPath(SIGNATURE_SCALED_FILENAME)
    }

    fun getSelfieBitmap(context: Context): Bitmap? {
        return getBitmap(context, SELFIE_FILENAME)
    }

    fun getSelfieFile(context: Context): File {
        return context.getFileStreamPath(SELFIE_FILENAME)
    }

    fun getSelfieWithPassportFile(context: Context): File {
        return context.getFileStreamPath(SELFIE_WITH_PASSPORT_FILENAME)
    }

    /**
     * Decodes the full-size signature the same way getBitmap does; the scaled copy is reachable
     * only through getScaledSignatureFile.
     */
    fun getSignatureBitmap(context: Context): Bitmap? {
        try {
            context.openFileInput(SIGNATURE_FILENAME).let { fis ->
                val options = BitmapFactory.Options()
                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                BitmapFactory.decodeStream(fis, null, options)?.let {
                    // Use the signature
                    fis.close()
                    return it
                }
                fis.close()
            }
        } catch (t: IOException) {}
        return null
    }

    /**
     * Stays true until setDataSaved is called, including before anything has ever been saved.
     */
    fun isDataChanged() = sharedPrefs.getBoolean(IDENTIFICATION_DATA_CHANGED, true)

    /**
     * The JSON and the changed flag are written in two separate edits, each applied
     * asynchronously.
     */
    fun saveIdentificationData(data: IdentificationData) {
        sharedPrefs.edit().putString(IDENTIFICATION_ENTITY, gson.toJson(data)).apply()
        sharedPrefs.edit().putBoolean(IDENTIFICATION_DATA_CHANGED, true).apply()
    }

    fun savePassportBackBitmap(context: Context, bitmap: Bitmap) {
        saveBitmap(context, bitmap, PASSPORT_BACK_FILENAME)
    }

    fun savePassportFrontBitmap(context: Context, bitmap: Bitmap) {
        saveBitmap(context, bitmap, PASSPORT_FRONT_FILENAME)
    }

    fun saveSelfieBitmap(context: Context, bitmap: Bitmap) = saveBitmap(context, bitmap, SELFIE_FILENAME)

    fun saveSelfieWithPassportBitmap(context: Context, bitmap: Bitmap) = saveBitmap(context, bitmap, SELFIE_WITH_PASSPORT_FILENAME)

    /**
     * Writes the full signature first, then passes the bitmap to ImageUtils.scaleToFit with 150
     * and 150 and writes that result under a second name. Both files are replaced on each save.
     */
    fun saveSignatureBitmap(context: Context, bitmap: Bitmap) {
        context.openFileOutput(SIGNATURE_FILENAME, Context.MODE_PRIVATE).let { fos ->
            // Use the compress method on the BitMap object to compress the Bitmap.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)
            fos.flush()
            fos.close()

            val bitmapScaled = ImageUtils.scaleToFit(bitmap, 150, 150)

            context.openFileOutput(SIGNATURE_SCALED_FILENAME, Context.MODE_PRIVATE).let { fos -> 
                bitmapScaled.compress(Bitmap.CompressFormat.PNG, 90, fos)
                fos.flush()
                fos.close()
            }
        }
    }

    /**
     * Any string is stored, and getCurrentPassportSide returns it unchanged.
     */
    fun setCurrentPassportSide(side: String) {
        sharedPrefs.edit().putString(KEY_PASSPORT_SIDE, side).apply()
    }

    /**
     * Lowers the flag that saveIdentificationData raises, so isDataChanged returns false until the
     * next save.
     */
    fun setDataSaved() = sharedPrefs.edit().putBoolean(IDENTIFICATION_DATA_CHANGED, false).apply()
}
