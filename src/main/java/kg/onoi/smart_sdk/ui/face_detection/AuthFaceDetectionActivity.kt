/*
 * Extends the shared face-detection screen for sign-in. Each saved photo is uploaded through the
 * view model. An error event shows a message and unlocks recognition for another try. A successful
 * check either opens ConfirmationActivity for the secret word, whose outcome returns through
 * onActivityResult, or completes at once. Completion reports success to the face callback, hands
 * SdkHelper.sessionId to the host and closes the screen.
 */
package kg.onoi.smart_sdk.ui.face_detection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.confirm.ConfirmationActivity
import app.facedetection.FaceDetectionActivity
import app.facedetection.FaceDetectionCancelAction
import app.profile.photo.uploadPhoto
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.CustomToolbar
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.utils.ResponseWay
import kg.onoi.smart_sdk.utils.SdkHelper

/**
 * Face check of a sign-in: the photo is verified against the registered one; then, if asked, the
 * secret word; then the session goes to the host.
 */
class AuthFaceDetectionActivity : FaceDetectionActivity() {

    /**
     * Read from the intent on each access; a missing extra means no secret word is asked.
     */
    private val needSecretWord: Boolean
        get() = intent.getBooleanExtra(EXTRA_NEED_SECRET_WORD, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<CustomToolbar>(R.id.cv_toolbar)
            .setupTitleRes(this, R.string.face_detection_toolbar, FaceDetectionCancelAction(this))
        // A refused photo lets the check run again.
        viewModel.events.observe(this) { event ->
            if (event is Event.ErrorEvent) {
                showError(event.message ?: getString(R.string.photo_not_accepted))
                // Unlocking lets recognition take a new face after the refused one.
                faceRecognition?.unlockRecognitionProcess()
            }
        }
    }

    /**
     * The base screen calls this with the path of each saved photo; the upload runs through the
     * view model.
     */
    override fun onPhotoSaved(path: String) {
        viewModel.launchSafely { viewModel.uploadPhoto(path) }
    }

    override fun onRecognitionSuccess() {
        if (needSecretWord) {
            // Started for result so a confirmed secret word returns with RESULT_OK under
            // REQUEST_SECRET_WORD.
            startActivityForResult(Intent(this, ConfirmationActivity::class.java), REQUEST_SECRET_WORD)
        } else {
            finishAuth()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other outcome, such as backing out of the secret-word screen, leaves this screen
        // open without finishing the sign-in.
        if (requestCode == REQUEST_SECRET_WORD && resultCode == Activity.RESULT_OK) finishAuth()
    }

    private fun finishAuth() {
        // The face callback hears of success before the host gets the session id.
        SdkHelper.faceRecognitionCallback.invoke(true)
        SdkHelper.actionCallback.invoke(SdkHelper.sessionId, ResponseWay.AUTH)
        closeScreen()
    }

    fun close() {
        finish()
    }

    companion object {
        private const val EXTRA_NEED_SECRET_WORD = "NEED_SECRET_WORD"
        private const val REQUEST_SECRET_WORD = 1

        fun start(activity: Activity, needSecretWord: Boolean) {
            activity.startActivity(
                Intent(activity, AuthFaceDetectionActivity::class.java)
                    .putExtra(EXTRA_NEED_SECRET_WORD, needSecretWord)
            )
        }
    }
}
