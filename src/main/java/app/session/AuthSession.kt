/*
 * Closes a session by calling the repository's sendSms with its id, then publishes a success
 * event; if that call throws, no event is published.
 */
package app.session

import app.common.EventObserverBase
import app.data.AuthRepository
import kg.onoi.smart_sdk.models.SuccessSessionCloseEvent

class AuthSession : EventObserverBase() {

    private val authRepo by lazy { AuthRepository() }

    suspend fun closeSession(sessionId: String) {
        authRepo.sendSms(sessionId)
        events.value = SuccessSessionCloseEvent()
    }
}
