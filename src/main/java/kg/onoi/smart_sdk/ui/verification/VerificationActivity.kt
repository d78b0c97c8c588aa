/*
 * Opens a verification session when the screen appears and again on each retry. Each attempt
 * resets the status text and hides Retry while StartVerificationLambda runs in the view model.
 * VerificationObserver handles the view model's events. showError puts a message and the Retry
 * button back, and saveSessionId stores the session in SdkHelper. When a camera request with
 * permissionRequestCode is answered, a full grant moves on to the next registration step. Anything
 * else shows an alert that leads to the app's settings.
 */
package kg.onoi.smart_sdk.ui.verification

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import app.common.ViewModelActivity
import app.phone.PhoneRegistrationViewModel
import app.phone.StartVerificationLambda
import app.ui.flow.RegistrationNavigator
import app.util.setGone
import app.util.showApplicationSettings
import app.util.showSimpleAlert
import app.util.visible
import app.verification.VerificationObserver
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.CustomToolbar
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.utils.SdkHelper

/**
 * Start of a verification: opens a session, loads its steps, asks for the camera and goes to the
 * first step.
 */
class VerificationActivity : ViewModelActivity<PhoneRegistrationViewModel>(
    R.layout.activity_verification, PhoneRegistrationViewModel::class
) {

    /**
     * Plain JVM fields, readable from Java as well.
     */
    @JvmField
    val permissions = arrayOf(Manifest.permission.CAMERA)

    /**
     * onRequestPermissionsResult handles only results that carry this code.
     */
    @JvmField
    val permissionRequestCode = 101

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<CustomToolbar>(R.id.cv_toolbar).setupTitleRes(this, R.string.verification_toolbar)
        findViewById<Button>(R.id.btn_retry).setOnClickListener { startVerification() }
        viewModel.events.observe(this, VerificationObserver<Event>(this))
        // The first attempt starts as soon as the screen is created.
        startVerification()
    }

    private fun startVerification() {
        findViewById<TextView>(R.id.tv_status).setText(R.string.verification_starting)
        findViewById<Button>(R.id.btn_retry).setGone()
        viewModel.launchSafely(StartVerificationLambda(viewModel))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != permissionRequestCode) return
        // Android returns empty grantResults when the request was interrupted, so that case counts
        // as a refusal, like any denied entry.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            RegistrationNavigator.navigateNext(this)
        } else {
            // The alert's action opens the app's settings, where the permission can still be
            // granted.
            showSimpleAlert(getString(R.string.take_permission_message)) { showApplicationSettings() }
        }
    }

    companion object {
        @JvmStatic
        fun saveSessionId(activity: VerificationActivity, sessionId: String) {
            SdkHelper.sessionId = sessionId
        }

        @JvmStatic
        fun showError(activity: VerificationActivity, message: String) {
            activity.findViewById<TextView>(R.id.tv_status).text = message
            activity.findViewById<Button>(R.id.btn_retry).visible()
        }
    }
}
