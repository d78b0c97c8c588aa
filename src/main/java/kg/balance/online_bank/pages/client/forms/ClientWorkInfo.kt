/*
 * Collects the client's job type and the photos that support it, then marks the work-info section
 * as filled. onCreate creates ClientPrefs, wires the widgets in initUI and restores saved state in
 * showData. Tapping a photo slot records the slot in currentPhoto and opens the crop flow.
 * onActivityResult passes the cropped Uri to setImageToImageView, which stores the bitmap in
 * preferences and shows it in that slot. The Next button runs isValid, and only when it passes
 * does saveData write the work type and the activity finish with RESULT_OK.
 */
package kg.balance.online_bank.pages.client.forms

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.theartofdev.edmodo.cropper.CropImage

import kg.balance.madinadesign.MadinaTextField
import kg.balance.madinadesign.OnItemSelectedListener
import kg.balance.online_bank.R
import kg.balance.online_bank.common.ToolbarActivity
import kg.balance.online_bank.models.ClientData
import kg.balance.online_bank.models.Section
import kg.balance.online_bank.pages.client.ClientPrefs
import kg.balance.online_bank.ui.views.PhotoPreviewView
import kg.balance.online_bank.utils.ImageUtils

import kotlinx.android.synthetic.main.activity_ob_work_info.*

class ClientWorkInfo : ToolbarActivity() {

    // Names the slot that the next crop result belongs to. It is read only when the result comes
    // back, and any value other than "receipt", "front" or "back" routes the image to the income
    // statement slot.
    private var currentPhoto = ""
    // Assigned in onCreate before initUI runs, because every listener, check and restore step
    // reads it.
    private lateinit var preferences : ClientPrefs

    // Each of these helpers must set currentPhoto before opening the crop screen. Without the
    // assignment, the returned image would land in whichever slot was picked last.
    private fun getImageBack() {
        currentPhoto = "back"
        ImageUtils.getCropImage(this)
    }

    private fun getImageFront() {
        currentPhoto = "front"
        ImageUtils.getCropImage(this)
    }

    private fun getImageReceipt() {
        currentPhoto = "receipt"
        ImageUtils.getCropImage(this)
    }

    private fun getImageStatement() {
        currentPhoto = "statement"
        ImageUtils.getCropImage(this)
    }

    private fun initUI() {
        setTitle(R.string.job_type)
        jobTypeInput.setSpinnerItems(resources.getStringArray(R.array.job_type).toList(), false)
        // Position 0 shows the income statement block unless getDosOrNot is true, and position 1
        // shows the patent block. Any other position hides both.
        jobTypeInput.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(sender: MadinaTextField, position: Int, item: String) {
                if(preferences.getDosOrNot())
                    incomeStatementInfoBlock.visibility = View.GONE
                else
                    incomeStatementInfoBlock.visibility = if (position == 0) View.VISIBLE else View.GONE


                patentInfoBlock.visibility = if (position == 1) View.VISIBLE else View.GONE
            }
        })
        // When validation fails the screen stays open, and the field error or toast raised inside
        // isValid tells the user what is missing.
        btnNext.setOnClickListener {
            if (isValid()) {
                saveData()
                setResult(Activity.RESULT_OK)
                finish()
            } else Snackbar.make(childView, getString(R.string.please_fill_this_field), Snackbar.LENGTH_SHORT).show()
        }

        // The receipt slot is made visible and wired only when getDosOrNot is true.
        if(preferences.getDosOrNot()){
            reciept.visibility = View.VISIBLE
            reciept.setOnClickListener {
                getImageReceipt()
            }
            reciept.setOnImageClearListener {
               preferences.clearPatentReceiptBitmap(this)
            }
        }

        patentFrontSide.setOnClickListener {
            getImageFront()
        }
        // Clearing a slot deletes its stored bitmap, so the matching check in isValid fails again
        // unless the server already reports that file as uploaded.
        patentFrontSide.setOnImageClearListener {
            preferences.clearPatentFrontBitmap(this)
        }
        patentBackSide.setOnClickListener {
            getImageBack()
        }
        patentBackSide.setOnImageClearListener {
            preferences.clearPatentBackBitmap(this)
        }
        incomeStatementPhoto.setOnClickListener {
            getImageStatement()
        }
        incomeStatementPhoto.setOnImageClearListener {
           preferences.clearIncomeStatementBitmap(this)
        }
    }


    // A photo counts as missing only when no local bitmap exists and isClientFileUploaded also
    // returns false. These helpers cover the local half.
    private fun isIncomeStatementNotAttached() =
        preferences.getIncomeStatementBitmap(this) == null

    private fun isPatentFrontNotAttached() = preferences.getPatentFrontBitmap(this) == null

    private fun isPatentBackNotAttached() = preferences.getPatentBackBitmap(this) == null

    // True when no receipt photo is stored
    private fun isPatentReceiptAttached() = preferences.getPatentReceiptBitmap(this) == null

    // For position 0, validation keeps collecting errors in valid. For position 1, it returns at
    // the first missing patent photo, so at most one patent toast appears per tap. For example,
    // position 1 with neither side stored nor uploaded shows only the front-side toast.
    private fun isValid(): Boolean {
        val fields = listOf(jobTypeInput)
        val clientData : ClientData = preferences.getClientData()
        var valid = true
        fields.forEach {
            if (it.text.isEmpty()) {
                it.setError(getString(R.string.please_fill_this_field))
                valid = false
            }
        }
        if (jobTypeInput.selectedItemPosition == 0) {
            // setfilledReceipt is called as a side effect whenever position 0 is validated, before
            // any photo check runs.
            preferences.setfilledReceipt()

            if(!preferences.getDosOrNot()){
                // The income statement is required only when getDosOrNot is false, and an upload
                // under file id 4 satisfies it.
                if (isIncomeStatementNotAttached() && !clientData.isClientFileUploaded(4)) {
                    Toast.makeText(this, getString(R.string.income_statement_is_not_attached), Toast.LENGTH_SHORT).show()
                    valid = false
                }
            }
        }
        if (jobTypeInput.selectedItemPosition == 1) {
            if (isPatentFrontNotAttached() && !clientData.isClientFileUploaded(2)) {
                Toast.makeText(this, getString(R.string.patent_front_side_is_not_attached), Toast.LENGTH_SHORT).show()
                return false
            }
            if (isPatentBackNotAttached() && !clientData.isClientFileUploaded(3)) {
                Toast.makeText(this, getString(R.string.patent_back_side_is_not_attached), Toast.LENGTH_SHORT).show()
                return false
            }
            // The receipt is checked only when getDosOrNot is true, and setfilledReceipt runs even
            // on this failing path.
            if (preferences.getDosOrNot() && isPatentReceiptAttached() && !clientData.isClientFileUploaded(5)) {
                preferences.setfilledReceipt()
                Toast.makeText(this, getString(R.string.patent_receipt_not_attached), Toast.LENGTH_SHORT).show()
                return false
            }
        }
        return valid
    }

    private fun saveData() {
        // The client data is reloaded here so that other sections' fields are kept. Only workType
        // and the WORK_INFO flag change.
        val clientData = preferences.getClientData()
        clientData.workType = jobTypeInput.selectedItemPosition
        clientData.setSectionFilled(Section.WORK_INFO, true)
        preferences.saveClientData(clientData)
    }

    // When getBitmapFromUri returns null, nothing is stored or shown and the slot keeps its
    // previous image.
    private fun setImageToImageView(resultUri: Uri) {
        val imageLoader = ImageUtils.getBitmapFromUri(resultUri)
        if (imageLoader != null) {
            when (currentPhoto) {
                "receipt" -> {
                    preferences.savePatentReceiptBitmap(this, imageLoader)
                    reciept.setImageBitmap(imageLoader)
                }


                "front" -> {
                    preferences.savePatentFrontBitmap(this, imageLoader)

                    patentFrontSide.setImageBitmap(imageLoader)
                }

                "back" -> {
                    preferences.savePatentBackBitmap(this, imageLoader)

                    patentBackSide.setImageBitmap(imageLoader)
                }
                else -> {
                    preferences.saveIncomeStatementBitmap(this, imageLoader)

                    incomeStatementPhoto.setImageBitmap(imageLoader)
                }
            }
        }


    }

    // For each slot, a local bitmap takes priority over the uploaded marker, and a slot with
    // neither keeps its empty look. The receipt is restored only when getDosOrNot is true, and
    // restoring it also calls setfilledReceipt.
    private fun showData() {
        val clientData = preferences.getClientData()
        // This runs after initUI, so the selection listener is already attached when the saved
        // position is applied.
        jobTypeInput.setSelectedItemPosition(clientData.workType)

        val patentFrontSideBitmap = preferences.getPatentFrontBitmap(this)
        if (patentFrontSideBitmap != null) patentFrontSide.setImageBitmap(
            patentFrontSideBitmap
        ) else if (clientData.isClientFileUploaded(2)) {
            patentFrontSide.setImageUploaded()
        }

        val patentBackSideBitmap = preferences.getPatentBackBitmap(this)
        if (patentBackSideBitmap != null) patentBackSide.setImageBitmap(
            patentBackSideBitmap
        ) else if (clientData.isClientFileUploaded(3)) {
            patentBackSide.setImageUploaded()
        }

        if (preferences.getDosOrNot()) {
            val patentReceiptBitmap = preferences.getPatentReceiptBitmap(this)
            if (patentReceiptBitmap != null) {
                preferences.setfilledReceipt()
                reciept.setImageBitmap(
                    patentReceiptBitmap
                )
            } else if (clientData.isClientFileUploaded(5)) {
                preferences.setfilledReceipt()
                reciept.setImageUploaded()
            }
        }

        val incomeStatementBitmap = preferences.getIncomeStatementBitmap(this)
        if (incomeStatementBitmap != null) incomeStatementPhoto.setImageBitmap(
            incomeStatementBitmap
        ) else if (clientData.isClientFileUploaded(4)) {
            incomeStatementPhoto.setImageUploaded()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only crop results are handled here. A cancelled crop changes nothing, and a crop error
        // is only printed.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                setImageToImageView(resultUri)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) result.error.printStackTrace()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("currentPhoto", currentPhoto)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentPhoto = savedInstanceState?.getString("currentPhoto") ?: ""
        // The layout must be set before the synthetic view references are used. The preferences
        // must be created before initUI, which reads getDosOrNot, and showData comes last so that
        // its restored images are not overwritten by setup.
        setContentView(R.layout.activity_ob_work_info)
        preferences = ClientPrefs(this)
        initUI()
        showData()
    }
}
