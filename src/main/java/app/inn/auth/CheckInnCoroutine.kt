package app.inn.auth

import kotlin.coroutines.Continuation

/**
 * Checks an organisation INN through the view model; completion is the continuation slot of a
 * suspend lambda and is not used.
 */
class CheckInnCoroutine(
    private val viewModel: InnAuthViewModel,
    private val inn: String,
    completion: Continuation<Unit>?
) : suspend () -> Unit {
    override suspend fun invoke() {
        viewModel.checkInn(inn)
    }
}
