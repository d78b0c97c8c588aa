/*
 * Runs one capture-and-upload round for the photo kind that photoType reads from the intent.
 * takePhoto opens InternalCameraActivity for a result. onActivityResult compresses the returned
 * file, keeps its path, previews it and enables Next. upload sends the file through the API call
 * that matches the type, inside viewModel.launchSafely. On success it posts Event.Success, which
 * the observer set in onCreate routes to onUploaded. onUploaded copies the file as Base64 into
 * SdkHelper.userInfo, then either returns a result or asks RegistrationNavigator for the next
 * screen. photoPath is the state the camera result, the upload and the Base64 copy all share.
 */
package kg.onoi.smart_sdk.ui.photos

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.os.Bundle
import android.util.Base64
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.common.BaseActivity
import app.common.ViewModelActivity
import app.data.RegistrationRepository
import app.profile.photo.PhotoViewModel
import app.ui.flow.RegistrationNavigator
import java.io.File
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.CustomToolbar
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.PhotoType
import kg.onoi.smart_sdk.models.Utils
import kg.onoi.smart_sdk.ui.internal_camera.InternalCameraActivity
import kg.onoi.smart_sdk.utils.SdkHelper

/**
 * One photo of the registration, of the type in the "PHOTO_TYPE" extra (the passport's front page
 * by default): taken with the camera, uploaded to the session, then the flow goes on, or, when
 * started for a result, returns RESULT_OK.
 */
open class PassportFrontPhotoActivity : ViewModelActivity<PhotoViewModel>(R.layout.activity_photo, PhotoViewModel::class) {

    /**
     * Built lazily, so the repository is only created on the first upload.
     */
    private val registrationRepository by lazy { RegistrationRepository(this) }

    /**
     * Path of the last photo the camera returned. It stays null until then, and upload returns
     * without doing anything while it is null.
     */
    private var photoPath: String? = null

    /**
     * The extra is read again on each access. A missing extra means PASSPORT_FRONT; a string that
     * names no PhotoType makes valueOf throw IllegalArgumentException.
     */
    protected val photoType: PhotoType
        get() = intent.getStringExtra(EXTRA_PHOTO_TYPE)?.let { PhotoType.valueOf(it) } ?: PhotoType.PASSPORT_FRONT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This when is an expression over the enum, so it must cover every PhotoType. A new
        // constant will not compile here or in upload until it gets its strings and its API call.
        val (title, description) = when (photoType) {
            PhotoType.PASSPORT_FRONT -> R.string.passport_front_title to R.string.passport_front_description
            PhotoType.PASSPORT_BACK -> R.string.passport_back_title to R.string.passport_back_description
            PhotoType.SELFIE_W_PASSPORT -> R.string.selfie_with_passport_title to R.string.selfie_with_passport_description
            PhotoType.USER_PHOTO -> R.string.user_photo_title to R.string.user_photo_description
        }
        findViewById<CustomToolbar>(R.id.cv_toolbar).setupTitleRes(this, title)
        findViewById<TextView>(R.id.tv_description).setText(description)
        findViewById<Button>(R.id.btn_take).setOnClickListener { takePhoto() }
        // Next starts disabled and is only enabled once a photo has arrived, so a click normally
        // finds photoPath set.
        with(findViewById<Button>(R.id.btn_next)) {
            isEnabled = false
            setOnClickListener { upload() }
        }
        // Only Event.Success is acted on here. A refused photo is reported through the view
        // model's exceptionHandler in upload instead.
        viewModel.events.observe(this) { if (it is Event.Success) onUploaded() }
    }

    private fun takePhoto() {
        // Both passport pages use the rear camera. The selfie with passport and the user photo use
        // the front camera.
        val facing = if (photoType == PhotoType.PASSPORT_FRONT || photoType == PhotoType.PASSPORT_BACK)
            Camera.CameraInfo.CAMERA_FACING_BACK else Camera.CameraInfo.CAMERA_FACING_FRONT
        startActivityForResult(
            InternalCameraActivity.newIntent(this, facing), REQUEST_PHOTO
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled captures are ignored, so any earlier photo and the
        // button state stay as they were.
        if (requestCode != REQUEST_PHOTO || resultCode != Activity.RESULT_OK) return
        // A result without a path is dropped the same way.
        val path = data?.getStringExtra(InternalCameraActivity.EXTRA_PATH) ?: return
        // Runs before the preview and before any upload; both read the file at this same path
        // afterwards.
        Utils.compressAndResize(path)
        photoPath = path
        findViewById<ImageView>(R.id.iv_photo).setImageBitmap(BitmapFactory.decodeFile(path))
        findViewById<Button>(R.id.btn_next).isEnabled = true
    }

    private fun upload() {
        val path = photoPath ?: return
        val type = photoType
        viewModel.launchSafely {
            val part = registrationRepository.createImagePart(path)
            val sessionId = SdkHelper.sessionId
            val api = registrationRepository.api
            // The passport pages also send the type's name. The two selfie kinds send only the
            // session id and the image part.
            val uploaded = when (type) {
                PhotoType.PASSPORT_FRONT -> api.uploadPassportFront(sessionId, type.name, part)
                PhotoType.PASSPORT_BACK -> api.uploadPassportBack(sessionId, type.name, part)
                PhotoType.SELFIE_W_PASSPORT -> api.uploadUserPhotoWithPassport(sessionId, part)
                PhotoType.USER_PHOTO -> api.uploadUserPhoto(sessionId, part)
            }
            // A null result counts as a refusal, just like false. A refusal shows
            // photo_not_accepted and leaves the screen open for another photo.
            if (uploaded == true) viewModel.events.value = Event.Success()
            else viewModel.exceptionHandler.showErrorMessage(getString(R.string.photo_not_accepted))
        }
    }

    private fun onUploaded() {
        // Reads the whole file into memory and encodes it on one line. With no photoPath, the
        // userInfo field is set to null.
        val base64 = photoPath?.let { Base64.encodeToString(File(it).readBytes(), Base64.NO_WRAP) }
        when (photoType) {
            PhotoType.PASSPORT_FRONT -> SdkHelper.userInfo.passportFrontBase64 = base64
            PhotoType.PASSPORT_BACK -> SdkHelper.userInfo.passportBackBase64 = base64
            PhotoType.SELFIE_W_PASSPORT -> SdkHelper.userInfo.userPhotoWithPassportBase64 = base64
            PhotoType.USER_PHOTO -> SdkHelper.userInfo.userPhotoBase64 = base64
        }
        // callingActivity is non-null only when this screen was started with
        // startActivityForResult. In that case it returns RESULT_OK instead of advancing the flow.
        if (callingActivity != null) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            RegistrationNavigator.navigateNext(this)
        }
    }

    companion object {
        const val EXTRA_PHOTO_TYPE = "PHOTO_TYPE"
        /**
         * Identifies the camera's result in onActivityResult.
         */
        private const val REQUEST_PHOTO = 1

        /**
         * Starts without the PHOTO_TYPE extra, so the screen handles the passport front.
         */
        fun start(context: BaseActivity) {
            context.startActivity(context.intentFor(PassportFrontPhotoActivity::class))
        }
    }
}
