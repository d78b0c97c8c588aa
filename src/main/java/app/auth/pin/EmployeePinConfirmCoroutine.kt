package app.auth.pin

import kg.onoi.smart_sdk.models.EmployeePinInfo
import kg.onoi.smart_sdk.utils.SdkConfig

/** Confirms an employee PIN and hands the result to the view model. */
internal suspend fun employeePinConfirmCoroutine(viewModel: PinViewModel, employeeInn: String, employeePin: String, deviceId: String) {
    // The app name from SdkConfig goes with every employee request; a throwing call skips the
    // result handling below.
    val result = viewModel.authRepo.authApi.confirmEmployeePin(
        EmployeePinInfo(
            employeeInn,
            employeePin,
            deviceId,
            SdkConfig.appName
        )
    )
    // Null results are handled by the view model as an invalid session.
    viewModel.handleEmployeePinResult(result)
}
