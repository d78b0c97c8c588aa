/*
 * Fills in the employee-specific parts of the PIN screen, reading both INNs from the extras that
 * start puts in. Confirming sends the employee INN, the PIN and the device's ANDROID_ID to
 * employeePinConfirmCoroutine. Resending the SMS runs CheckEmployeeInnLambda with the organisation
 * and employee INNs. Both run through viewModel.launchSafely.
 */
package kg.onoi.smart_sdk.ui.pin

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.provider.Settings
import app.auth.pin.CheckEmployeeInnLambda
import app.auth.pin.PinConfirmActivity
import app.auth.pin.employeePinConfirmCoroutine

/** PIN of an employee signing in for an organisation; the device is named by its Android id. */
internal class EmployeePincodeActivity : PinConfirmActivity() {

    /**
     * A missing extra becomes an empty string and is passed on as it is.
     */
    private val orgInn: String
        get() = intent.getStringExtra(EXTRA_ORG_INN) ?: ""

    private val employeeInn: String
        get() = intent.getStringExtra(EXTRA_INN) ?: ""

    @SuppressLint("HardwareIds")
    override fun confirmPin(pin: String) {
        // getString can return null; an empty string is sent in that case.
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        viewModel.launchSafely { employeePinConfirmCoroutine(viewModel, employeeInn, pin, deviceId) }
    }

    override fun resendSms() {
        viewModel.launchSafely(CheckEmployeeInnLambda(viewModel, orgInn, employeeInn))
    }

    companion object {
        fun start(activity: Activity, orgInn: String, inn: String, isPermanent: Boolean) {
            // Started for a result with request code 0, so the caller's onActivityResult receives
            // it under that code.
            activity.startActivityForResult(
                Intent(activity, EmployeePincodeActivity::class.java)
                    .putExtra(EXTRA_ORG_INN, orgInn)
                    .putExtra(EXTRA_INN, inn)
                    .putExtra(EXTRA_IS_PERMANENT_PIN, isPermanent), 0
            )
        }
    }
}
