/*
 * Registration version of the face-detection screen. Each saved photo is shrunk in place and
 * uploaded to the current session. The outcome is posted as a Success or Fail event, with an error
 * shown on failure. When recognition succeeds, the last photo is read back as base64 into
 * SdkHelper.userInfo. The screen then either returns RESULT_OK to a caller that started it for
 * result or moves on in the registration flow.
 */
package kg.onoi.smart_sdk.ui.face_detection

import android.app.Activity
import android.os.Bundle
import android.util.Base64
import app.data.RegistrationRepository
import app.facedetection.FaceActivityFinishAction
import app.facedetection.FaceDetectionActivity
import app.ui.flow.RegistrationNavigator
import java.io.File
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.CustomToolbar
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.Utils
import kg.onoi.smart_sdk.utils.SdkHelper

/**
 * The registration's user photo, taken with the face check and uploaded to the registration.
 */
class RegistrationFaceDetectionActivity : FaceDetectionActivity() {

    private val registrationRepository by lazy { RegistrationRepository(this) }

    /**
     * The latest saved photo. onRecognitionSuccess reads it and skips the base64 copy while it is
     * still null.
     */
    private var photoPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<CustomToolbar>(R.id.cv_toolbar)
            .setupTitleRes(this, R.string.face_detection_toolbar, FaceActivityFinishAction(this))
    }

    override fun onPhotoSaved(path: String) {
        photoPath = path
        viewModel.launchSafely {
            // The file is shrunk before upload, so the server and the later base64 copy both get
            // the resized JPEG.
            Utils.compressAndResize(path)
            // A null reply counts as a refusal, because only an exact true marks success.
            val uploaded = registrationRepository.api.uploadUserPhoto(
                SdkHelper.sessionId, registrationRepository.createImagePart(path)
            ) == true
            if (!uploaded) showError(getString(R.string.photo_not_accepted))
            viewModel.events.value = if (uploaded) Event.Success() else Event.Fail(getString(R.string.photo_not_accepted))
        }
    }

    override fun onRecognitionSuccess() {
        photoPath?.let {
            // NO_WRAP keeps the base64 text on one line with no line breaks.
            SdkHelper.userInfo.userPhotoBase64 = Base64.encodeToString(File(it).readBytes(), Base64.NO_WRAP)
        }
        // callingActivity is non-null only when the screen was started with
        // startActivityForResult, as ModerationActivity does. That caller gets RESULT_OK instead
        // of the next registration step.
        if (callingActivity != null) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            RegistrationNavigator.navigateNext(this)
        }
    }
}
