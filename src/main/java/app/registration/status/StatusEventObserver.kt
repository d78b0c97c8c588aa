/*
 * Maps each registration-complete event onto the status activity. Waiting, success, refusal and
 * error each call a static display helper on the activity. Waiting-for-video-moderation replaces
 * the screen with the video moderation info activity.
 */
package app.registration.status

import android.content.Intent
import androidx.lifecycle.Observer
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.RegistrationCompleteEvents
import kg.onoi.smart_sdk.ui.registration_complete.RegistrationStatusActivity
import kg.onoi.smart_sdk.ui.video_moderation.VideoModerationInfoActivity

class StatusEventObserver (private val activity: RegistrationStatusActivity) :
    Observer<Event> {

    override fun onChanged(event: Event?) {
        // Events of any other type, and null, match no branch and are ignored.
        when (event) {
            is RegistrationCompleteEvents.WaitingComplete -> {
                RegistrationStatusActivity.showWaiting(activity, false, 1)
            }
            is RegistrationCompleteEvents.WaitingVideoModeration -> {
                activity.startActivity(Intent(activity, VideoModerationInfoActivity::class.java))
                // Finishing removes the status screen from the back stack, so pressing back does
                // not return to it.
                activity.finish()
            }
            is RegistrationCompleteEvents.SuccessComplete -> {
                RegistrationStatusActivity.showSuccess(activity)
            }
            is RegistrationCompleteEvents.RegistrationRefused -> {
                RegistrationStatusActivity.showRefused(activity, event.result)
            }
            is RegistrationCompleteEvents.InternalError,
            is RegistrationCompleteEvents.RegistrationNotFound -> {
                RegistrationStatusActivity.showError(activity)
            }
        }
    }

}
