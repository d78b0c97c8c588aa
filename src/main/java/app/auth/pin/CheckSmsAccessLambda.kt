/*
 * Suspend callback that calls checkAccess for phone and an optional sessionId, then posts a
 * RepeateTimeoutEvent carrying timeToNextSendSms to events.
 */
package app.auth.pin

import kg.onoi.smart_sdk.models.PincodeEvent

class CheckSmsAccessLambda(
    private val viewModel: PinViewModel,
    private val phone: String,
    private val sessionId: String?
) : suspend () -> Unit {
    override suspend fun invoke() {
        val resp = viewModel.authRepo.checkAccess(phone, sessionId)
        viewModel.events.value = PincodeEvent.RepeateTimeoutEvent(resp.timeToNextSendSms)
    }
}
