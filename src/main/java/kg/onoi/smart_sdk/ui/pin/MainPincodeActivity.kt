package kg.onoi.smart_sdk.ui.pin

import app.auth.pin.CheckInnLambda
import app.auth.pin.PinConfirmActivity
import app.auth.pin.pinConfirmCoroutine

/** PIN of an organisation signing in by its INN (extras "INN", "IS_PERMANENT_PIN"). */
internal class MainPincodeActivity : PinConfirmActivity() {

    private val inn: String
        get() = intent.getStringExtra(EXTRA_INN) ?: ""

    override fun confirmPin(pin: String) {
        viewModel.launchSafely { pinConfirmCoroutine(viewModel, inn, pin) }
    }

    override fun resendSms() {
        viewModel.launchSafely(CheckInnLambda(viewModel, inn))
    }
}
