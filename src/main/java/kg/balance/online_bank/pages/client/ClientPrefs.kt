/*
 * Keeps a client's form data as JSON in private SharedPreferences and the document photos as PNG
 * files in the app's private files directory. saveClientData raises a changed flag, setDataSaved
 * lowers it, and isDataChanged reports it. invalidateSections only changes the ClientData it is
 * given, so the caller must then pass that object to saveClientData before allSectionsAreFilled or
 * minimalSectionsAreFilled, which re-read the stored JSON, can see the new flags. getExtraFiles
 * reads each stored photo back and Base64-encodes it for sending. clear wipes both the preferences
 * and all six photo files.
 */
package kg.balance.online_bank.pages.client

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.google.gson.Gson

import java.io.File
import java.io.IOException

import kg.balance.online_bank.models.Base64Document
import kg.balance.online_bank.models.ClientData
import kg.balance.online_bank.models.Section
import kg.balance.online_bank.utils.ImageUtils

import kotlin.text.isBlank

private const val SHARED_PREFERENCES = "CLIENT_PREFS"
private const val CLIENT_INFO_ENTITY = "client_info_entity"
private const val CLIENT_INFO_CHANGED = "client_info_changed"
private const val PASSPORT_FRONT_FILENAME = "passport_front.png"
private const val PASSPORT_BACK_FILENAME = "passport_back.png"
private const val PATENT_FRONT_FILENAME = "patent_front.png"
private const val PATENT_BACK_FILENAME = "patent_back.png"
private const val RECEIPT_PATENT_FILENAME = "patent_receipt.png"
private const val INCOME_STATEMENT_FILENAME = "income_statement.png"
private const val DOS_NOT = "dos_or_not"
private const val FILLED = "filled"

class ClientPrefs(context: Context) {
    private val sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE)
    private val gson = Gson()


    /**
     * Each call decodes a new object from the stored JSON, so edits to it are lost unless passed
     * back to saveClientData; with nothing stored it returns a default ClientData().
     */
    fun getClientData(): ClientData =
            sharedPrefs.getString(CLIENT_INFO_ENTITY, null)?.let { gson.fromJson<ClientData>(it, ClientData::class.java) }
                    ?: ClientData()

    fun saveClientData(data: ClientData) {
        // The two edits are applied separately; apply updates the in-memory values at once and
        // writes to disk in the background.
        sharedPrefs.edit().putString(CLIENT_INFO_ENTITY, gson.toJson(data)).apply()
        sharedPrefs.edit().putBoolean(CLIENT_INFO_CHANGED, true).apply()
    }

    /**
     * Sets sections to filled but never back to unfilled, so a section stays marked after its
     * fields are blanked, as long as the flag stays in data.
     */
    fun invalidateSections(data: ClientData) {
        if (!data.firstName.isBlank() && !data.lastName.isBlank() && data.monthlyEarning > 0) {
            data.setSectionFilled(Section.PERSONAL_INFO, true)
        }
        // Uploaded client files by index
        val hasPassportFront = data.isClientFileUploaded(0)
        val hasPassportBack = data.isClientFileUploaded(1)
        val hasPatentFront = data.isClientFileUploaded(2)
        val hasPatentBack = data.isClientFileUploaded(3)
        val hasPatentReceipt = data.isClientFileUploaded(4)
        // The passport section needs all four text fields and both passport sides; text alone is
        // not enough.
        if (!data.inn.isBlank() && !data.docNumber.isBlank() && !data.docIssuedDate.isBlank()
                && !data.docIssuedBy.isBlank() && hasPassportFront && hasPassportBack) {
            data.setSectionFilled(Section.PASSPORT_INFO, true)
        }
        if (data.regionCode > 0 && !data.street.isBlank() && !data.houseNumber.isBlank()) {
            data.setSectionFilled(Section.ADDRESS, true)
        }
        if (data.actualRegionCode > 0 && !data.actualStreet.isBlank() && !data.actualHouseNumber.isBlank()) {
            data.setSectionFilled(Section.ACTUAL_ADDRESS, true)
        }
        if (hasPatentFront && hasPatentBack) {
            data.workType = 1
            data.setSectionFilled(Section.WORK_INFO, true)
        }
        // Checked after the patent sides, so with both sides and a receipt uploaded workType ends
        // as 0, not 1.
        if (hasPatentReceipt) {
            data.workType = 0
            data.setSectionFilled(Section.WORK_INFO, true)
        }
    }

    /**
     * Because the changed flag is removed too, isDataChanged returns true afterwards through its
     * default.
     */
    fun clear(context: Context) {
        sharedPrefs.edit()
                .clear()
                .apply()
        clearPassportFrontBitmap(context)
        clearPassportBackBitmap(context)
        clearIncomeStatementBitmap(context)
        clearPatentBackBitmap(context)
        clearPatentFrontBitmap(context)
        clearPatentReceiptBitmap(context)
    }

    fun isDataChanged(): Boolean {
        // The default of true makes a client who has never saved count as changed.
        return sharedPrefs.getBoolean(CLIENT_INFO_CHANGED, true)
    }

    fun setDataSaved() {
        sharedPrefs.edit().putBoolean(CLIENT_INFO_CHANGED, false).apply()
    }

    fun allSectionsAreFilled(): Boolean {
        val data = getClientData()
        // Every Section value must be flagged, not only the minimal ones.
        return Section.values().all { data.isSectionFilled(it) }
    }

    fun minimalSectionsAreFilled(): Boolean {
        val data = getClientData()
        return Section.minimalSections().all { data.isSectionFilled(it) }
    }

    fun clearPassportFrontBitmap(context: Context) {
        clearBitmap(context, PASSPORT_FRONT_FILENAME)
    }

    fun clearPassportBackBitmap(context: Context) {
        clearBitmap(context, PASSPORT_BACK_FILENAME)
    }

    fun clearPatentFrontBitmap(context: Context) {
        clearBitmap(context, PATENT_FRONT_FILENAME)
    }

    fun clearPatentBackBitmap(context: Context) {
        clearBitmap(context, PATENT_BACK_FILENAME)
    }

    fun clearPatentReceiptBitmap(context: Context) {
        clearBitmap(context, RECEIPT_PATENT_FILENAME)
    }

    fun clearIncomeStatementBitmap(context: Context) {
        clearBitmap(context, INCOME_STATEMENT_FILENAME)
    }

    fun savePassportFrontBitmap(context: Context, bitmap: Bitmap) {
        saveBitmap(context, bitmap, PASSPORT_FRONT_FILENAME)
    }

    fun savePassportBackBitmap(context: Context, bitmap: Bitmap) {
        saveBitmap(context, bitmap, PASSPORT_BACK_FILENAME)
    }

    fun savePatentFrontBitmap(context: Context, bitmap: Bitmap) {
        saveBitmap(context, bitmap, PATENT_FRONT_FILENAME)
    }

    fun savePatentBackBitmap(context: Context, bitmap: Bitmap) {
        saveBitmap(context, bitmap, PATENT_BACK_FILENAME)
    }

    fun savePatentReceiptBitmap(context: Context, bitmap: Bitmap) {
        saveBitmap(context, bitmap, RECEIPT_PATENT_FILENAME)
    }

    fun saveIncomeStatementBitmap(context: Context, bitmap: Bitmap) {
        saveBitmap(context, bitmap, INCOME_STATEMENT_FILENAME)
    }

    fun getPassportFrontBitmap(context: Context) = getBitmap(context, PASSPORT_FRONT_FILENAME)

    fun getPassportBackBitmap(context: Context) = getBitmap(context, PASSPORT_BACK_FILENAME)

    fun getPatentFrontBitmap(context: Context) = getBitmap(context, PATENT_FRONT_FILENAME)

    fun getPatentBackBitmap(context: Context) = getBitmap(context, PATENT_BACK_FILENAME)

    fun getPatentReceiptBitmap(context: Context) = getBitmap(context, RECEIPT_PATENT_FILENAME)

    fun getIncomeStatementBitmap(context: Context) = getBitmap(context, INCOME_STATEMENT_FILENAME)

    /**
     * getFileStreamPath gives the path whether or not the file exists, so callers must check
     * existence themselves.
     */
    fun getPassportFrontFile(context: Context) = getFile(context, PASSPORT_FRONT_FILENAME)

    fun getPassportBackFile(context: Context) = getFile(context, PASSPORT_BACK_FILENAME)

    fun getPatentFrontFile(context: Context) = getFile(context, PATENT_FRONT_FILENAME)

    fun getPatentBackFile(context: Context) = getFile(context, PATENT_BACK_FILENAME)

    fun getIncomeStatementFile(context: Context) = getFile(context, INCOME_STATEMENT_FILENAME)

    /**
     * Each present image is read and decoded twice, once for the null check and once for encoding;
     * the list keeps a fixed order and skips absent photos.
     */
    fun getExtraFiles(context: Context): List<Base64Document> {
        val extraFiles = mutableListOf<Base64Document>()
        if (getPassportFrontBitmap(context) != null) {
            extraFiles.add(Base64Document.getPassportFront(ImageUtils.getBase64(getPassportFrontBitmap(context)!!)))
        }
        if (getPassportBackBitmap(context) != null) {
            extraFiles.add(Base64Document.getPassportBack(ImageUtils.getBase64(getPassportBackBitmap(context)!!)))
        }
        if (getPatentFrontBitmap(context) != null) {
            extraFiles.add(Base64Document.getPatentFront(ImageUtils.getBase64(getPatentFrontBitmap(context)!!)))
        }
        if (getPatentBackBitmap(context) != null) {
            extraFiles.add(Base64Document.getPatentBack(ImageUtils.getBase64(getPatentBackBitmap(context)!!)))
        }
        if (getPatentReceiptBitmap(context) != null) {
            extraFiles.add(Base64Document.getReceiptPatent(ImageUtils.getBase64(getPatentReceiptBitmap(context)!!)))
        }
        if (getIncomeStatementBitmap(context) != null) {
            extraFiles.add(Base64Document.getIncomeStatement(ImageUtils.getBase64(getIncomeStatementBitmap(context)!!)))
        }
        return extraFiles
    }

    /**
     * Both this flag and FILLED read as false until set, and clear resets them to that default.
     */
    fun saveDosOrNot() {
        sharedPrefs.edit().putBoolean(DOS_NOT, true).apply()
    }

    fun notDos() {
        sharedPrefs.edit().putBoolean(DOS_NOT, false).apply()
    }


    fun getDosOrNot(): Boolean = sharedPrefs.getBoolean(DOS_NOT, false)


    fun setfilledReceipt() {
        sharedPrefs.edit().putBoolean(FILLED, true).apply()
    }

    fun notFilledReceipt() {
        sharedPrefs.edit().putBoolean(FILLED, false).apply()
    }

    fun getFilledReceipt(): Boolean = sharedPrefs.getBoolean(FILLED, false)

    /**
     * openFileOutput in MODE_PRIVATE replaces any earlier file of that name; PNG is lossless, so
     * the quality value 90 has no effect.
     */
    private fun saveBitmap(context: Context, bitmap: Bitmap, filename: String) {
        val fs = context.openFileOutput(filename, Context.MODE_PRIVATE)
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fs)
            fs.flush()
        } finally {
            // Closed even if compress or flush throws.
            fs.close()
        }
    }

    /**
     * deleteFile returns false for a missing file, and the result is ignored, so clearing an
     * absent photo does nothing.
     */
    private fun clearBitmap(context: Context, filename: String) {
        context.deleteFile(filename)
    }

    /**
     * A missing file throws FileNotFoundException, an IOException, which is caught, so this
     * returns null; decodeStream also returns null for data it cannot decode.
     */
    private fun getBitmap(context: Context, filename: String): Bitmap? {
        try {
            val fis = context.openFileInput(filename)
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            val b = BitmapFactory.decodeStream(fis, null, options)
            fis.close()
            return b
        } catch (e: IOException) {
        }
        return null
    }

    private fun getFile(context: Context, filename: String): File {
        return context.getFileStreamPath(filename)
    }
}
