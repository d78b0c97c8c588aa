package app.auth.pin

import com.tbruyelle.rxpermissions2.Permission
import io.reactivex.functions.Consumer
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.ui.face_detection.AuthFaceDetectionActivity
import app.util.showApplicationSettings
import app.util.showSimpleAlert

/**
 * Handles the camera permission result: starts face detection when granted,
 * otherwise shows an alert with a follow-up action.
 */
internal class CameraPermissionHandler<T>(
    private val host: PinConfirmActivity,
) : Consumer<T> {

    override fun accept(t: T) {
        val permission = t as Permission
        // Granted wins over the rationale flag; only a denial reaches the alerts.
        if (permission.granted) {
            host.prepareFaceDetection()
            AuthFaceDetectionActivity.start(host, false)
        } else if (!permission.shouldShowRequestPermissionRationale) {
            // Denied for good (no rationale): the alert's action opens the app settings screen.
            host.showSimpleAlert(host.getString(R.string.take_permission_message)) {
                host.showApplicationSettings()
            }
        } else {
            // Denied with rationale available: the alert's action starts the face recognition flow
            // again, which asks for the permission once more.
            host.showSimpleAlert(host.getString(R.string.take_permission_message)) {
                PinConfirmActivity.startFaceRecognition(host)
            }
        }
    }
}
