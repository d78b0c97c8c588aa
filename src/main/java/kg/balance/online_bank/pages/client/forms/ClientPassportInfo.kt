/*
 * Passport details form that shows the stored client's tax number, passport number, issue date,
 * issuing authority and both passport photos, and writes them back on Next. On start, onCreate
 * loads ClientPrefs and fills the fields through showData. Tapping a photo slot records the side
 * in passportSide and opens the crop screen, and onActivityResult routes the cropped bitmap to
 * that side's preference and preview. Picking an issue date also sets the expiry date ten years
 * later. Next saves only when isValid passes, then marks the PASSPORT_INFO section filled and
 * returns RESULT_OK.
 */
package kg.balance.online_bank.pages.client.forms

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import com.google.android.material.snackbar.Snackbar
import com.theartofdev.edmodo.cropper.CropImage
import kg.balance.madinadesign.MadinaTextField
import kg.balance.madinadesign.dialogs.datetime.DatePicker
import kg.balance.madinadesign.dialogs.datetime.DatePickerListener
import kg.balance.online_bank.R
import kg.balance.online_bank.common.ToolbarActivity
import kg.balance.online_bank.models.Section
import kg.balance.online_bank.pages.client.ClientPrefs
import kg.balance.online_bank.ui.views.PhotoPreviewView
import kg.balance.online_bank.utils.DateUtil
import kg.balance.online_bank.utils.ImageUtils
import java.util.Calendar

// Документы клиента - паспорт
class ClientPassportInfo : ToolbarActivity() {

    private lateinit var preferences: ClientPrefs
    /**
     * Only set by showData from stored data and by onIssuedDateSet, so an untouched date keeps the
     * stored expiry when saving.
     */
    private var expiredDate = ""
    /**
     * Must be set before the crop screen opens, because onActivityResult reads it to pick the
     * slot; any value other than "front" goes to the back side.
     */
    private var passportSide = ""

    // ИНН: 14 цифр
    private val innRegexPattern = Regex("^([12])[0-3]\\d[01]\\d([12])\\d{8}\$")
    /**
     * Two letters ID or AN followed by seven digits, for example ID1234567.
     */
    private val passportNumberRegexPattern = Regex("^(ID|AN)\\d{7}\$")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ob_passport_info)
        preferences = ClientPrefs(this)
        passportSide = savedInstanceState?.getString("passportSide") ?: ""
        initUI()
        showData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("passportSide", passportSide)
    }

    private fun getImageBack() {
        passportSide = "back"
        ImageUtils.getCropImage(this)
    }

    private fun getImageFront() {
        passportSide = "front"
        ImageUtils.getCropImage(this)
    }

    private fun initUI() {
        setTitle(R.string.passport_data)

        // On failure, isValid has already set field errors or shown a toast, and the snackbar is
        // shown as well.
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            if (isValid()) {
                saveData()
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                Snackbar.make(
                    findViewById<NestedScrollView>(R.id.childView),
                    getString(R.string.please_fill_this_field),
                    Snackbar.LENGTH_SHORT
                ).show()
            }
        }

        findViewById<MadinaTextField>(R.id.issuedDateInput).setOnClickListener {
            // The current field text is parsed so that the picker opens on the date already
            // entered.
            val date = DateUtil.parseApiDate(findViewById<MadinaTextField>(R.id.issuedDateInput).text)
            DatePicker(object : DatePickerListener {
                override fun onDateSet(year: Int, month: Int, day: Int) {
                    onIssuedDateSet(year, month, day)
                }
            }, date).show(supportFragmentManager, "picker")
        }

        findViewById<PhotoPreviewView>(R.id.passportFrontSide).setOnClickListener { getImageFront() }
        // Clearing a preview removes the stored bitmap, so validation then falls back to the
        // uploaded-file flag for that side.
        findViewById<PhotoPreviewView>(R.id.passportFrontSide).setOnImageClearListener { preferences.clearPassportFrontBitmap(this) }
        findViewById<PhotoPreviewView>(R.id.passportBackSide).setOnClickListener { getImageBack() }
        findViewById<PhotoPreviewView>(R.id.passportBackSide).setOnImageClearListener { preferences.clearPassportBackBitmap(this) }

    }

    private fun isPassportBackNotAttached(): Boolean{
        return preferences.getPassportBackBitmap(this) == null
    }

    private fun isPassportFrontNotAttached(): Boolean{
        return preferences.getPassportFrontBitmap(this) == null
    }

    /**
     * Every empty required field gets its own error first. The later checks run as a chain and
     * stop at the first failure: tax number, then passport number, then front photo, then back
     * photo, so at most one photo toast is shown per tap.
     */
    private fun isValid(): Boolean {
        var isValid = true
        val innInput = findViewById<MadinaTextField>(R.id.innInput)
        val passportNumberInput = findViewById<MadinaTextField>(R.id.passportNumberInput)
        val requiredFields = arrayOf(
            innInput,
            passportNumberInput,
            findViewById<MadinaTextField>(R.id.issuedDateInput),
            findViewById<MadinaTextField>(R.id.issuedByInput)
        )
        // Client data is read here because the photo checks accept a side that was already
        // uploaded. File index 0 is the front side and index 1 is the back side.
        val client = preferences.getClientData()

        requiredFields.toList().forEach {
            if (it.text.length == 0) {
                it.setError(getString(R.string.please_fill_this_field))
                isValid = false
            }
        }

        val inn = innInput.text
        if (!inn.matches(innRegexPattern)) {
            innInput.setError(resources.getString(R.string.entered_wrong))
            isValid = false
        } else {
            val passportNumber = passportNumberInput.text
            if (!passportNumber.matches(passportNumberRegexPattern)) {
                passportNumberInput.setError(getString(R.string.entered_wrong))
                isValid = false
            } else if(isPassportFrontNotAttached() && !client.isClientFileUploaded(0)){
                Toast.makeText(this, getString(R.string.passport_front_side_is_not_attached),
                    Toast.LENGTH_SHORT).show()
                isValid = false
            } else if (isPassportBackNotAttached()&& !client.isClientFileUploaded(1)){
                Toast.makeText(this, getString(R.string.passport_back_side_is_not_attached),
                    Toast.LENGTH_SHORT).show()
                isValid = false
            }
        }
        return isValid
    }

    private fun onIssuedDateSet(year: Int, month: Int, day: Int) {
        val calendar = Calendar.getInstance()
        // Calendar.getInstance starts from the current moment, so only the date part is replaced
        // here.
        calendar.set(year, month, day)
        findViewById<MadinaTextField>(R.id.issuedDateInput).setText(DateUtil.apiDate(calendar.time))
        // The expiry is derived as the same day and month ten years on, for example an issue date
        // of 5 March 2015 gives 5 March 2025.
        calendar.set(year + 10, month, day)
        expiredDate = DateUtil.apiDate(calendar.time)
    }

    private fun saveData() {
        val clientData = preferences.getClientData()
        clientData.apply {
            inn = findViewById<MadinaTextField>(R.id.innInput).text
            docNumber = findViewById<MadinaTextField>(R.id.passportNumberInput).text
            docIssuedBy = findViewById<MadinaTextField>(R.id.issuedByInput).text
            docIssuedDate = findViewById<MadinaTextField>(R.id.issuedDateInput).text
            docExpirationDate = expiredDate
            // The section flag is stored together with the fields in one saveClientData call.
            setSectionFilled(Section.PASSPORT_INFO, true)
        }
        preferences.saveClientData(clientData)
    }

    private fun setImageToImageView(resultUri: Uri) {
        // If no bitmap can be read from the crop result, nothing is stored and the preview stays
        // unchanged.
        val bitmap = ImageUtils.getBitmapFromUri(resultUri)
        if (bitmap != null) {
            if (passportSide == "front") {
                preferences.savePassportFrontBitmap(this, bitmap)
                findViewById<PhotoPreviewView>(R.id.passportFrontSide).setImageBitmap(bitmap)
            } else {
                preferences.savePassportBackBitmap(this, bitmap)
                findViewById<PhotoPreviewView>(R.id.passportBackSide).setImageBitmap(bitmap)
            }
        }
    }


    private fun showData() {
        val clientData = preferences.getClientData()
        findViewById<MadinaTextField>(R.id.innInput).setText(clientData.inn)
        findViewById<MadinaTextField>(R.id.passportNumberInput).setText(clientData.docNumber)
        findViewById<MadinaTextField>(R.id.issuedDateInput).setText(clientData.docIssuedDate)
        findViewById<MadinaTextField>(R.id.issuedByInput).setText(clientData.docIssuedBy)
        expiredDate = clientData.docExpirationDate
        // A local bitmap takes priority; the uploaded marker is shown only when no bitmap is
        // stored for that side.
        if(preferences.getPassportFrontBitmap(this) != null){
            findViewById<PhotoPreviewView>(R.id.passportFrontSide).setImageBitmap(preferences.getPassportFrontBitmap(this)!!)
        }
        else if(clientData.isClientFileUploaded(0)){
            findViewById<PhotoPreviewView>(R.id.passportFrontSide).setImageUploaded()
        }

        if(preferences.getPassportBackBitmap(this) != null){
            findViewById<PhotoPreviewView>(R.id.passportBackSide).setImageBitmap(preferences.getPassportBackBitmap(this)!!)
        }
        else if(clientData.isClientFileUploaded(1)){
            findViewById<PhotoPreviewView>(R.id.passportBackSide).setImageUploaded()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            // Any other result code, such as a cancelled crop, is ignored and leaves both slots
            // unchanged.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val resultUri = result.uri
                    setImageToImageView(resultUri)
                }
                CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
                    val error = result.error
                    error.printStackTrace()
                }
            }
        }
    }
}
