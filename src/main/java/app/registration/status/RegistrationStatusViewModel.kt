/*
 * Polls the server for the moderation status of the current SDK session and turns each answer into
 * a registration-complete event on the inherited events LiveData. A ticker channel paces the
 * polling, and PollTickerLoop calls pollModeration on each tick. Every outcome other than WAITING
 * cancels the ticker, which ends the loop. Clearing the view model also cancels the ticker.
 */
package app.registration.status

import app.common.EventObserverBase
import app.data.RegistrationRepository
import kg.onoi.smart_sdk.models.Moderation
import kg.onoi.smart_sdk.models.ModerationStatus
import kg.onoi.smart_sdk.models.RegistrationCompleteEvents
import kg.onoi.smart_sdk.utils.SdkHelper
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import java.util.concurrent.TimeUnit

class RegistrationStatusViewModel(
    private val repository: RegistrationRepository
) : EventObserverBase() {

    var sessionId: String?
    val ticker: ReceiveChannel<Unit> = ticker(TimeUnit.SECONDS.toMillis(10), 0)
    var moderation: Moderation? = null

    init {
        sessionId = SdkHelper.getSessionId()
    }

    override fun onCleared() {
        ticker.cancel()
        super.onCleared()
    }

    suspend fun pollModeration() {
        try {
            // Any exception from this call cancels the ticker, reports InternalError and returns
            // before the status check runs.
            moderation = repository.api.getRegistrationStatus(sessionId)
        }
        catch (e: Exception) {
            e.printStackTrace()
            ticker.cancel()
            events.value = RegistrationCompleteEvents.InternalError()
            return
        }
        when (moderation?.status) {
            ModerationStatus.WAITING -> {
                //check again
                events.value = RegistrationCompleteEvents.WaitingComplete()
            }
            ModerationStatus.SUCCESS -> {
                ticker.cancel()
                events.value = RegistrationCompleteEvents.SuccessComplete()
            }
            ModerationStatus.REFUSED -> {
                ticker.cancel()
                events.value = RegistrationCompleteEvents.RegistrationRefused(moderation!!)
            }
            ModerationStatus.NOT_FOUND -> {
                ticker.cancel()
                events.value = RegistrationCompleteEvents.RegistrationNotFound()
            }
            ModerationStatus.WAITING_VIDEO -> {
                ticker.cancel()
                events.value = RegistrationCompleteEvents.WaitingVideoModeration()
            }
            else -> {
                ticker.cancel()
                events.value = RegistrationCompleteEvents.InternalError()
            }
        }
    }
}
