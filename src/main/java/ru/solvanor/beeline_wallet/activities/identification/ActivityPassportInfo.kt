/*
 * Collects a tax number, a passport number and photos of both passport sides, checks them and
 * stores them as the filled passport section of the identification data. Tapping a photo tile
 * records which side is being captured in the preferences and then calls the cropping helper. The
 * cropped image returns through onActivityResult, is saved to the preferences under the recorded
 * side and is shown in that side's tile. On send, isValid checks the fields and both stored
 * photos, and only when it passes does saveData persist the numbers, mark the section filled and
 * finish with RESULT_OK.
 */
package ru.solvanor.beeline_wallet.activities.identification

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer

import com.r0adkll.slidr.Slidr
import com.theartofdev.edmodo.cropper.CropImage

import kg.balance.madinadesign.MadinaTextField

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.entities.identification.Section
import ru.solvanor.beeline_wallet.repositories.MicroLoanBaseRepository
import ru.solvanor.beeline_wallet.utils.ImageUtils
import ru.solvanor.beeline_wallet.utils.prefs.IdentificationPrefs
import ru.solvanor.beeline_wallet.views.PhotoPreviewView
import ru.solvanor.beeline_wallet.views.toast

class ActivityPassportInfo : ToolbarActivity() {

    private lateinit var requestStatusObserver: Observer<MicroLoanBaseRepository.RequestStatus>
    private lateinit var errorMessageObserver: Observer<String>
    private lateinit var preferences: IdentificationPrefs

    /**
     * Accepts exactly 14 digits: a leading 1 or 2, then fixed digit-range rules in the next
     * positions and at the sixth position, followed by eight free digits.
     */
    private val innRegexPattern = """^([12])[0-3]\d[01]\d([12])\d{8}$""".toRegex()
    /**
     * Accepts ID or AN followed by exactly seven digits, e.g. ID1234567, with nothing before or
     * after.
     */
    private val passportNumberRegexPattern = """^(ID|AN)\d{7}$""".toRegex()

    /**
     * Only crop results are handled. A failed crop just prints the stack trace, and a cancelled
     * crop changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                setImageToImageView(resultUri)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
                error.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_passport_info)
        Slidr.attach(this)
        preferences = IdentificationPrefs(this)
        initViewModel()
        initUI()
        showData()
    }

    /**
     * The side is stored in the preferences rather than in a field, and setImageToImageView reads
     * it back when the crop result arrives to pick which slot and tile to update.
     */
    private fun getImageBack() {
        preferences.setCurrentPassportSide("back")
        ImageUtils.getCropImage(this)
    }

    private fun getImageFront() {
        preferences.setCurrentPassportSide("front")
        ImageUtils.getCropImage(this)
    }

    /**
     * Shows the form and hides the spinner; showProgress does the reverse, so exactly one of the
     * two is visible.
     */
    private fun hideProgress() {
        findViewById<NestedScrollView>(R.id.childView).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progres_bar).visibility = View.GONE
    }

    private fun initUI() {
        setTitle(R.string.passport_info)
        findViewById<Button>(R.id.btnSend).setOnClickListener { saveData() }
        findViewById<PhotoPreviewView>(R.id.passportFrontSide).setOnClickListener { getImageFront() }
        findViewById<PhotoPreviewView>(R.id.passportFrontSide).setOnImageClearListener {
            preferences.clearPassportFrontBitmap(this)
        }

        findViewById<PhotoPreviewView>(R.id.passportBackSide).setOnClickListener { getImageBack() }
        findViewById<PhotoPreviewView>(R.id.passportBackSide).setOnImageClearListener {
            preferences.clearPassportBackBitmap(this)
        }
    }

    private fun initViewModel() {
        errorMessageObserver = Observer {
            // The double-bang assertion throws if the observed message is null.
            toast(this, it!!)
        }

        requestStatusObserver = Observer {
            // A null status returns from the lambda, so the views stay as they are.
            when (it ?: return@Observer) {

                MicroLoanBaseRepository.RequestStatus.SUCCESS -> {
                    hideProgress()
                }
                MicroLoanBaseRepository.RequestStatus.FAILURE -> {
                    toast(this, getString(R.string.internet_connection_error))
                    hideProgress()
                }
                // LOADING hides the form until SUCCESS or FAILURE brings it back.
                MicroLoanBaseRepository.RequestStatus.LOADING -> showProgress()
            }
        }
    }

    private fun isPassportBackNotAttached(): Boolean {
        return preferences.getPassportBackBitmap(this) == null
    }

    private fun isPassportFrontNotAttached(): Boolean {
        return preferences.getPassportFrontBitmap(this) == null
    }

    /**
     * Every check can clear result, but only the first failing check in the else-if chain below is
     * reported. An empty INN field first gets the fill-in error, which the INN-format error then
     * replaces.
     */
    private fun isValid(): Boolean {
        var result = true

        arrayOf(findViewById<MadinaTextField>(R.id.innInput),
            findViewById<MadinaTextField>(R.id.numberInput))
            .forEach {
                if (it.text.isEmpty()) {
                    it.setError(getString(R.string.please_fill_this_field))
                    result = false
                }
            }

        // For example, a valid INN with passport number AB1234567 sets only the number error, and
        // the photos are not checked.
        if (!innRegexPattern.matches(findViewById<MadinaTextField>(R.id.innInput).text)) {
            findViewById<MadinaTextField>(R.id.innInput).setError(resources.getString(R.string.inn_is_wrong))
            result = false
        } else if (!passportNumberRegexPattern.matches(findViewById<MadinaTextField>(R.id.numberInput).text)) {
            findViewById<MadinaTextField>(R.id.numberInput).setError(getString(R.string.passport_number_is_wrong))
            result = false
        } else if (isPassportFrontNotAttached()) {
            result = false
            toast(this, getString(R.string.passport_front_side_is_not_attached))
        } else if (isPassportBackNotAttached()) {
            toast(this, getString(R.string.passport_back_side_is_not_attached))
            result = false
        }

        return result
    }

    /**
     * The existing identification data is loaded and updated rather than rebuilt, so other
     * sections keep their stored values.
     */
    private fun saveData() {
        if (isValid()) {
            val identificationData = preferences.getIdentificationData()
            identificationData.inn = findViewById<MadinaTextField>(R.id.innInput).text
            identificationData.passportNumber = findViewById<MadinaTextField>(R.id.numberInput).text
            identificationData.setSectionFilled(Section.PASSPORT_INFO, true)
            preferences.saveIdentificationData(identificationData)

            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * If no bitmap is produced, nothing is saved or shown. Any side value other than front is
     * treated as back.
     */
    private fun setImageToImageView(resultUri: Uri) {
        val bitmap = ImageUtils.getBitmapFromUri(resultUri)
        if (bitmap != null) {
            if (preferences.getCurrentPassportSide() == "front") {
                preferences.savePassportFrontBitmap(this, bitmap)
                findViewById<PhotoPreviewView>(R.id.passportFrontSide).setImageBitmap(bitmap)
            } else {
                preferences.savePassportBackBitmap(this, bitmap)
                findViewById<PhotoPreviewView>(R.id.passportBackSide).setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Restores photos saved earlier, so images attached before leaving the screen appear again
     * without another crop.
     */
    private fun showData() {
        preferences.getIdentificationData()

        if (preferences.getPassportFrontBitmap(this) != null) {
            findViewById<PhotoPreviewView>(R.id.passportFrontSide)
                .setImageBitmap(preferences.getPassportFrontBitmap(this)!!)
        }
        if (preferences.getPassportBackBitmap(this) != null) {
            findViewById<PhotoPreviewView>(R.id.passportBackSide)
                .setImageBitmap(preferences.getPassportBackBitmap(this)!!)
        }
    }

    private fun showProgress() {
        findViewById<NestedScrollView>(R.id.childView).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progres_bar).visibility = View.VISIBLE
    }
}
