/*
 * Collects the selfie for identification. Tapping the preview opens LivePreviewActivity, whose
 * result holds a file URI; the photo is decoded, processed off the main thread, stored through
 * IdentificationPrefs and shown in the preview. The stored bitmap, not the view, is what counts:
 * onCreate reloads it, clearing the preview deletes it, and Next finishes with RESULT_OK only when
 * preferences hold a selfie. preferences must be set before initUI or showData run.
 */
package ru.solvanor.beeline_wallet.activities.identification

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Button

import androidx.core.widget.NestedScrollView

import com.google.android.material.snackbar.Snackbar
import com.r0adkll.slidr.Slidr

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.activities.identification.ml.LivePreviewActivity
import ru.solvanor.beeline_wallet.utils.DateUtil
import ru.solvanor.beeline_wallet.utils.ImageUtils
import ru.solvanor.beeline_wallet.utils.prefs.IdentificationPrefs
import ru.solvanor.beeline_wallet.views.PhotoPreviewView
import ru.solvanor.beeline_wallet.views.toast

class ActivitySelfie : ToolbarActivity() {
    private lateinit var preferences: IdentificationPrefs

    /**
     * Request code for the camera screen, which lets onActivityResult tell that screen's result
     * apart from any other.
     */
    private val TAKE_PIC: Int = 123

    private fun checkForSavedSelfie() {
        val bitmap = preferences.getSelfieBitmap(this)
        if (bitmap != null) {
            findViewById<PhotoPreviewView>(R.id.facePreview)
                .setImageBitmap(bitmap)
        }
    }

    /**
     * On Dispatchers.Default, scales the photo with 720 and 1024 as bounds, rotates it if needed
     * and stamps the current date and time on it. The result is saved before it is posted to the
     * preview on the main thread, so the preview shows only a stored selfie.
     */
    private fun checkPhotoAndAttach(photo: Bitmap) {
        CoroutineScope(Dispatchers.Default).launch {
            val selfie = ImageUtils
                .scaleAspectRatio(photo, 720, 1024)
                .let { ImageUtils.rotateIfNeeded(it) }
                .let { ImageUtils.drawTextToBitmap(this@ActivitySelfie, it, DateUtil.formatDateAndTime(Date())) }

            preferences.saveSelfieBitmap(this@ActivitySelfie, selfie)
            withContext(Dispatchers.Main) {
                findViewById<PhotoPreviewView>(R.id.facePreview)
                    .setImageBitmap(selfie)
            }
        }
    }

    private fun initUI() {
        setTitle(R.string.photo)

        // If validation passes, the screen returns RESULT_OK and closes. Otherwise a snackbar on
        // childView is shown in addition to the toast from isValid.
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            if (isValid()) {
                saveData()
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                Snackbar
                    .make(findViewById<NestedScrollView>(R.id.childView), getString(R.string.please_fill_this_field), Snackbar.LENGTH_SHORT)
                    .show()
            }
        }
        findViewById<PhotoPreviewView>(R.id.facePreview).setOnClickListener {
            startActivityForResult(Intent(this, LivePreviewActivity::class.java), TAKE_PIC)
        }
        // Keeps storage in step with the view: clearing the picture deletes the saved selfie, so
        // isValid fails until a new photo is taken.
        findViewById<PhotoPreviewView>(R.id.facePreview).setOnImageClearListener {
            preferences.clearSelfieBitmap(this)
        }
    }

    /**
     * Checks preferences rather than the preview, so a selfie saved in an earlier session also
     * passes.
     */
    private fun isValid(): Boolean {
        var valid = true

        if (preferences.getSelfieBitmap(this) == null) {
            toast(this@ActivitySelfie, R.string.face_photo_is_not_attached)
            valid = false
        }

        return valid
    }

    private fun saveData() {
        preferences.saveIdentificationData(preferences.getIdentificationData())
    }

    private fun showData() {
        checkForSavedSelfie()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TAKE_PIC) {
            if (resultCode == Activity.RESULT_OK) {
                // The photo comes back as a Uri in the "uri" extra, and its path is decoded as a
                // file into an ARGB_8888 bitmap. If decoding returns null, the current selfie
                // stays as it is.
                val uri = data!!.extras!!["uri"] as Uri
                val options: BitmapFactory.Options = BitmapFactory.Options()
                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                val bitmap = BitmapFactory.decodeFile(uri.path, options)
                if (bitmap != null) checkPhotoAndAttach(bitmap)
            } else {
                toast(this, R.string.unable_to_take_a_photo)
            }
        } else {
            // A result for any other request code also shows the failure toast.
            toast(this, R.string.unable_to_take_a_photo)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_info)
        Slidr.attach(this)

        preferences = IdentificationPrefs(this)

        initUI()
        showData()
    }


}
