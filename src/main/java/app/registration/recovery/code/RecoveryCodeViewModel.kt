/*
 * The word goes out with SdkHelper's session id inside launchSafely, and the outcome is posted to
 * events for the screen to observe.
 */
package app.registration.recovery.code

import app.common.EventObserverBase
import app.data.AuthRepository
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.SetSecretWord
import kg.onoi.smart_sdk.utils.SdkHelper

/**
 * Checks the secret word for the current session; posts Success or Fail.
 */
class RecoveryCodeViewModel(private val authRepo: AuthRepository) : EventObserverBase() {

    fun checkSecretWord(word: String) {
        launchSafely {
            val response = authRepo.authApi.setSecretWord(SdkHelper.sessionId, SetSecretWord(word))
            // A null response and a false success both give Fail, carrying the server's message or
            // an empty one.
            events.value = if (response?.success == true) Event.Success() else Event.Fail(response?.message ?: "")
        }
    }
}
