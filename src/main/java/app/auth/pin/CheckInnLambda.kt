/*
 * Suspend callback that checks authorization by inn alone and forwards the response's success flag
 * to requestSmsRepeatFor.
 */
package app.auth.pin

import kg.onoi.smart_sdk.models.Inn

class CheckInnLambda(
    private val viewModel: PinViewModel,
    private val inn: String
) : suspend () -> Unit {
    override suspend fun invoke() {
        val response = viewModel.authRepo.authApi.checkAuthByInn(Inn(inn))
        viewModel.requestSmsRepeatFor(response?.success, inn)
    }
}
