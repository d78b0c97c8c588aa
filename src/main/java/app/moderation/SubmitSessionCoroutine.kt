package app.moderation

import kg.onoi.smart_sdk.models.Event

suspend fun ModerationViewModel.submitSession() {
    // A null sessionId is sent as an empty string rather than skipping the confirm call.
    repo.confirm(sessionId ?: "")
    events.value = Event.Success()
}
