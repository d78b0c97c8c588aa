package app.auth.pin

import kg.onoi.smart_sdk.models.PinInfo
import kg.onoi.smart_sdk.utils.SdkConfig

/** Confirms a PIN and hands the result to the view model. */
internal suspend fun pinConfirmCoroutine(viewModel: PinViewModel, phone: String, pinCode: String) {
    // The app name from SdkConfig goes with every PIN request.
    val result = viewModel.authRepo.authApi.confirmPin(PinInfo(phone, pinCode, SdkConfig.appName))
    viewModel.handlePinResult(result)
}
