/*
 * Suspend callback that checks inn together with employeeCode through the auth API, then hands the
 * outcome to requestSmsRepeatFor.
 */
package app.auth.pin

import kg.onoi.smart_sdk.models.Employee

class CheckEmployeeInnLambda(
    private val viewModel: PinViewModel,
    private val inn: String,
    private val employeeCode: String
) : suspend () -> Unit {
    override suspend fun invoke() {
        val response = viewModel.authRepo.authApi.checkEmployee(Employee(inn, employeeCode))
        // A null response passes a null success flag.
        viewModel.requestSmsRepeatFor(response?.success, employeeCode, inn)
    }
}
