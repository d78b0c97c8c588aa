/*
 * Captures a camera photo and returns it cropped to a 900x900 square. Callers start this activity
 * through the companion takePicture with REQUEST_CODE, then read the outcome with getUriFromResult
 * or getBitmapFromResult. onCreate asks for camera permission, and on grant the camera app writes
 * into a temp file exposed through a FileProvider URI. That photo is passed to the cropper, and
 * the cropped URI comes back with RESULT_OK. A temp-file failure or crop error returns
 * RESULT_CODE_ERROR, and other outcomes simply finish.
 */
package ru.solvanor.beeline_wallet.features.camera

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.theartofdev.edmodo.cropper.CropImage
import java.io.File
import java.io.IOException
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.listeners.DialogListener
import ru.solvanor.beeline_wallet.listeners.PermissionRequesterListener
import ru.solvanor.beeline_wallet.utils.DialogUtils
import ru.solvanor.beeline_wallet.utils.PermissionRequester

class TakePictureActivity : AppCompatActivity() {

    /**
     * Request code for the camera intent, compared only in onActivityResult.
     */
    private val REQUEST_IMAGE_CAPTURE = 89
    private val KEY_PHOTO_URI = "photo_uri"
    /**
     * Absolute path of the latest temp photo file, set by createImageFile.
     */
    private var currentPhotoPath: String? = null
    /**
     * Assigned in takePicture before the camera starts, and read in onActivityResult only after a
     * successful capture.
     */
    private lateinit var photoURI: Uri
    private lateinit var requester: PermissionRequester

    @Throws(IOException::class)
    private fun createImageFile(context: Context): File {
        // createTempFile adds its own unique part after this prefix, so repeated calls give
        // distinct files.
        val imageFileName = "temp_" + Math.random()
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        val image = File.createTempFile(imageFileName, ".jpg", storageDir)
        currentPhotoPath = image.absolutePath
        return image
    }

    private fun requestPermission() {
        requester = PermissionRequester(object : PermissionRequesterListener {
            // Records whether the rationale dialog appeared. Once it has, a denial finishes at
            // once instead of showing the denial dialog.
            private var rationaleShown: Boolean = false

            override fun onDeny(permission: String) {
                if (!rationaleShown) {
                    DialogUtils.showAlertDialog(
                        this@TakePictureActivity,
                        getString(R.string.camera),
                        getString(R.string.you_denied_using_camera),
                        object : DialogListener {
                            override fun onButtonClick() {
                                finish()
                            }
                        }
                    )
                } else {
                    finish()
                }
            }

            override fun onGrant(permission: String) {
                takePicture(this@TakePictureActivity)
            }

            // The dialog's button re-runs the request, so onGrant or onDeny then follows from the
            // second attempt.
            override fun onShouldShowRequestRationale(permission: String) {
                rationaleShown = true
                DialogUtils.showAlertDialog(
                    this@TakePictureActivity, getString(R.string.camera),
                    getString(R.string.we_need_camera_permission_for_selfie), object : DialogListener {
                        override fun onButtonClick() {
                            requester.request(this@TakePictureActivity)
                        }
                    }
                )
            }
        }, Manifest.permission.CAMERA)

        // requester is assigned before request runs, which both the rationale callback and
        // onRequestPermissionsResult rely on.
        requester.request(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // After a successful capture, photoURI holds the written photo. The cropper gets a square
        // ratio and 900x900 output and reports back under CROP_IMAGE_ACTIVITY_REQUEST_CODE,
        // handled in the next branch.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            CropImage.activity(photoURI)
                .setAspectRatio(9, 9)
                .setRequestedSize(900, 900)
                .start(this)
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                // result.uri points to the cropped image, and it is returned as the intent's data.
                resultWithSuccess(result.uri)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.error.printStackTrace()
                resultWithError()
            } else {
                finish()
            }
        } else {
            // Any other case, including a cancelled camera, finishes without setting a result, so
            // the caller sees RESULT_CANCELED.
            finish()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val savedPhotoURI = savedInstanceState?.getParcelable<Uri>(KEY_PHOTO_URI)
        if (savedPhotoURI != null) {
            photoURI = savedPhotoURI
        } else {
            requestPermission()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::photoURI.isInitialized) {
            outState.putParcelable(KEY_PHOTO_URI, photoURI)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The requester turns the grant results into onGrant, onDeny or
        // onShouldShowRequestRationale calls.
        requester.onResult(requestCode, permissions, grantResults)
    }

    private fun resultWithError() {
        setResult(RESULT_CODE_ERROR, Intent())
        finish()
    }

    private fun resultWithSuccess(uri: Uri) {
        setResult(Activity.RESULT_OK, Intent().setData(uri))
        finish()
    }

    private fun takePicture(activity: Activity): Boolean {
        val result = true
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(activity.packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile(activity)
            } catch (ignored: IOException) {
            }
            if (photoFile != null) {
                // The authority must match a FileProvider declared for the app. Passing the URI as
                // EXTRA_OUTPUT makes the camera write the full-size image into the temp file.
                photoURI = FileProvider.getUriForFile(
                    activity,
                    "ru.solvanor.beeline_wallet.provider",
                    photoFile
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
            } else {
                // Without a temp file there is nowhere for the camera to write, so the caller
                // receives RESULT_CODE_ERROR.
                resultWithError()
            }
        }
        return result
    }

    companion object {

        /**
         * Request code callers pass to onActivityResult checks. RESULT_CODE_ERROR is a custom
         * result code distinct from RESULT_OK and RESULT_CANCELED.
         */
        val REQUEST_CODE = 12899
        val RESULT_CODE_ERROR = 12812

        /**
         * Decodes the file at the returned URI's path as ARGB_8888. It returns null when data or
         * its URI is missing, or when BitmapFactory cannot decode the file.
         */
        fun getBitmapFromResult(data: Intent?): Bitmap? {
            var bitmap: Bitmap? = null

            if (data != null && data.data != null) {
                val options = BitmapFactory.Options()
                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                bitmap = BitmapFactory.decodeFile(data.data!!.path, options)
            }

            return bitmap
        }

        fun getUriFromResult(data: Intent?): Uri? {
            return data?.data
        }

        /**
         * Checks that a camera app exists before launching this activity. If none exists it starts
         * nothing and returns false; otherwise the outcome arrives in the caller's
         * onActivityResult under REQUEST_CODE.
         */
        fun takePicture(activity: Activity): Boolean {
            var result = false
            val dispatchTakePictureIntent =
                Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Ensure that there's a camera activity to handle the intent
            if (dispatchTakePictureIntent.resolveActivity(activity.packageManager) != null) {
                activity.startActivityForResult(
                    Intent(activity, TakePictureActivity::class.java),
                    REQUEST_CODE
                )
                result = true
            }
            return result
        }
    }
}
