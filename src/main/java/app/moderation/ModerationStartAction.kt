/*
 * When invoked, registers the view model's session through its repository inside launchSafely,
 * then posts a CancelRegistration event.
 */
package app.moderation

import kg.onoi.smart_sdk.models.ModerationEvents
import kg.onoi.smart_sdk.ui.moderation.ModerationActivity

class ModerationStartAction(val activity: ModerationActivity): () -> Unit by {
    activity.viewModel.run {
        launchSafely {
            repo.register(sessionId)
            events.value = ModerationEvents.CancelRegistration()
        }
    }
}
