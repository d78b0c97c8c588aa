package app.inn.auth

import kotlin.coroutines.Continuation

/**
 * Checks an employee's INN within an organisation through the view model; completion is the
 * continuation slot of a suspend lambda and is not used.
 */
class CheckEmployeeInnCoroutine(
    private val viewModel: InnAuthViewModel,
    private val orgInn: String,
    private val employeeInn: String,
    completion: Continuation<Unit>?
) : suspend () -> Unit {
    override suspend fun invoke() {
        viewModel.checkEmployeeInn(orgInn, employeeInn)
    }
}
