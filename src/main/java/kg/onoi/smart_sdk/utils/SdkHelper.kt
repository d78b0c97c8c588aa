package kg.onoi.smart_sdk.utils

import android.hardware.Camera
import kg.onoi.smart_sdk.models.ModerationStatus
import kg.onoi.smart_sdk.models.RegistrationSettings
import kg.onoi.smart_sdk.models.RegistrationSteps
import kg.onoi.smart_sdk.models.UserInfo

/**
 * State shared by the SDK's screens for one flow: the session, the registration's steps, what
 * has been collected for the host, and the host's callbacks.
 */
object SdkHelper {

    /** Empty while no session is open. */
    @get:JvmName("sessionIdValue")
    var sessionId: String = ""

    fun getSessionId(): String = sessionId

    var signType: SignType = SignType.COMMON

    /** Camera.CameraInfo facing used for the face check. */
    var cameraType: Int = Camera.CameraInfo.CAMERA_FACING_FRONT

    /** Passport data and photos collected during a verification, handed to the host at the end. */
    var userInfo: UserInfo = UserInfo()

    private var settings: RegistrationSettings? = null

    fun setSettings(settings: RegistrationSettings) {
        this.settings = settings
    }

    fun isContainStep(step: RegistrationSteps): Boolean = settings?.steps?.contains(step) == true

    /** Gets the session id once a flow has finished, and which flow it was. */
    var actionCallback: (String, ResponseWay) -> Unit = { _, _ -> }

    var checkStatusCallback: (ModerationStatus) -> Unit = {}

    var logoutCallback: () -> Unit = {}

    /** Gets whether the face check passed. */
    var faceRecognitionCallback: (Boolean) -> Unit = {}
}
