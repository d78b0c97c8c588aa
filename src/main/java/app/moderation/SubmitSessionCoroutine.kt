package app.moderation

import kg.onoi.smart_sdk.models.Event
import kotlin.coroutines.Continuation

suspend fun ModerationViewModel.submitSession() {
    // A null sessionId is sent as an empty string rather than skipping the confirm call.
    repo.confirm(sessionId ?: "")
    events.value = Event.Success()
}

/**
 * submitSession as a suspend lambda object for Java callers; completion is the continuation slot
 * and is not used.
 */
class SubmitSessionCoroutine(
    private val viewModel: ModerationViewModel,
    completion: Continuation<Unit>?
) : suspend () -> Unit {
    override suspend fun invoke() {
        viewModel.submitSession()
    }
}
