package app.confirm

import app.common.EventObserverBase
import app.data.AuthRepository
import app.data.RegistrationRepository
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.SetSecretWord
import kg.onoi.smart_sdk.utils.SdkHelper

/**
 * Sends the secret word for the current session: to registration, or, when forAuth is set, to
 * the sign-in flow.
 */
class ConfirmViewModel(
    private val registrationRepo: RegistrationRepository,
    private val authRepo: AuthRepository
) : EventObserverBase() {

    var forAuth = false

    fun submit(data: SetSecretWord?) {
        data ?: return
        launchSafely {
            val sessionId = SdkHelper.sessionId
            val saved = if (forAuth) {
                authRepo.authApi.setSecretWord(sessionId, data)?.success == true
            } else {
                registrationRepo.api.setRegistrationSecretWord(sessionId, data) == true
            }
            events.value = if (saved) Event.Success() else Event.Fail("")
        }
    }
}
