/*
 * Fetches moderation data from the registration API inside launchSafely and publishes the results:
 * link and schedule results go out as events on the inherited events stream, and status goes to
 * its own live data.
 */
package app.moderation2

import androidx.lifecycle.MutableLiveData

import kg.onoi.smart_sdk.models.VideoModerationEvent
import kg.onoi.smart_sdk.models.VideoModerationStatus

import kotlinx.coroutines.delay

import app.common.EventObserverBase
import app.data.RegistrationRepository

class VideoModerationViewModel(private val repo: RegistrationRepository) : EventObserverBase() {

    var status = MutableLiveData<VideoModerationStatus>()

    fun loadVideoModerationLink(sessionId: String) {
        launchSafely {
            events.value = VideoModerationEvent.VideoModerationLinkFetched(repo.api.startVideoModeration(sessionId))
        }
    }

    fun loadModerationSchedule(sessionId: String) {
        launchSafely {
            events.value = VideoModerationEvent.UpdateModerationScheduleInfo(repo.api.getVideoModerationSchedule(sessionId))
        }
    }

    fun loadStatusAfterDelay(sessionId: String, reqId: Int, delay: Long) {
        launchSafely {
            // Suspends for delay milliseconds before the request; for example, 5000 waits five
            // seconds, and then status receives the result.
            delay(delay)
            status.value = repo.api.getVideoModerationStatus(sessionId, reqId)
        }
    }
}
