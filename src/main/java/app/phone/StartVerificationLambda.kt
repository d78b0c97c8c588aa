/*
 * Suspend callback that starts verification and posts Fail when no session id comes back.
 * Otherwise it fetches and stores registration settings, then posts SuccessVerification with that
 * id.
 */
package app.phone

import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.StartVerificationEvents
import kg.onoi.smart_sdk.utils.SdkHelper

class StartVerificationLambda(
    val viewModel: PhoneRegistrationViewModel
) : suspend () -> Unit {

    override suspend fun invoke() {
        val sessionInfo = viewModel.repository.api.startVerification()
        if (sessionInfo.sessionId == null) {
            viewModel.events.value = Event.Fail("Не получилось верифицировать, попробуйте еще раз")
            return
        }
        val settings = viewModel.repository.api.getRegistrationSettings(sessionInfo.sessionId)
        SdkHelper.setSettings(settings)
        // The id was checked non-null above. Settings are stored before this event, so observers
        // find them set.
        viewModel.events.value = StartVerificationEvents.SuccessVerification(sessionInfo.sessionId!!)
    }
}
