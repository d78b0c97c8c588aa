/*
 * Lists the steps this session includes, numbered, with the passport data always last. Entries
 * come from STEP_TITLES in its fixed order, filtered by SdkHelper.isContainStep. Next is handled
 * by StepsClickListener. requestCameraPermission asks for the camera through RxPermissions and
 * hands each answer to PermissionResultHandler. showPermissionDialog explains the request. A
 * FinishReceiver listens for BROADCAST_ACTION through LocalBroadcastManager from onCreate until
 * onDestroy.
 */
package kg.onoi.smart_sdk.ui.registration_steps

import android.Manifest
import android.content.IntentFilter
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.common.BROADCAST_ACTION
import app.common.BaseActivity
import app.common.FinishReceiver
import app.registration.steps.PermissionResultHandler
import app.registration.steps.StepsClickListener
import app.util.FunctionDialogConfirmListener
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.CustomToolbar
import kg.onoi.smart_sdk.models.RegistrationSteps
import kg.onoi.smart_sdk.utils.SdkHelper

/**
 * Lists what this registration will ask for, then asks for the camera and starts the first step.
 */
class RegistrationStepsActivity : BaseActivity(R.layout.activity_registration_steps) {

    /**
     * Kept so onDestroy can unregister the same instance. It is null before registration and after
     * onDestroy.
     */
    private var finishReceiver: FinishReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        findViewById<CustomToolbar>(R.id.cv_toolbar).setupTitleRes(this, R.string.registration_toolbar)
        // The passport data always comes last.
        val titles = STEP_TITLES.filter { SdkHelper.isContainStep(it.first) }.map { getString(it.second) } +
            getString(R.string.step_passport_data)
        // For example, with only USER_PHOTO and SECRET_WORD contained, the list reads "1. user
        // photo", "2. secret word", "3. passport data" (using their string values). With none
        // contained, it is only "1." and the passport data.
        findViewById<TextView>(R.id.tv_steps).text = titles.mapIndexed { i, title -> "${i + 1}. $title" }.joinToString("\n")
        findViewById<Button>(R.id.btn_next).setOnClickListener(StepsClickListener(this))
        // Stays under the steps it starts, until the registration's end closes the SDK's screens.
        val receiver = FinishReceiver(this)
        finishReceiver = receiver
        // Registered with LocalBroadcastManager, so it only receives broadcasts sent inside this
        // app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter(BROADCAST_ACTION))
    }

    override fun onDestroy() {
        // The same receiver is removed before super.onDestroy, so LocalBroadcastManager keeps no
        // reference to this activity.
        finishReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        finishReceiver = null
        super.onDestroy()
    }

    companion object {
        /**
         * The list order is the display order of the steps.
         */
        private val STEP_TITLES = listOf(
            RegistrationSteps.USER_PHOTO to R.string.step_user_photo,
            RegistrationSteps.PASSPORT_FRONT to R.string.step_passport_front,
            RegistrationSteps.PASSPORT_BACK to R.string.step_passport_back,
            RegistrationSteps.PHOTO_WITH_PASSPORT to R.string.step_photo_with_passport,
            RegistrationSteps.SECRET_WORD to R.string.step_secret_word
        )

        @JvmStatic
        fun requestCameraPermission(activity: RegistrationStepsActivity) {
            // requestEach emits one Permission per requested name, so the handler gets a single
            // result for CAMERA.
            RxPermissions(activity).requestEach(Manifest.permission.CAMERA)
                .subscribe(PermissionResultHandler<Permission>(activity))
        }

        /** Explains that the camera is needed; OK runs action. */
        @JvmStatic
        fun showPermissionDialog(activity: RegistrationStepsActivity, action: () -> Unit) {
            // Cancel has no listener and only closes the dialog.
            AlertDialog.Builder(activity)
                .setMessage(R.string.take_permission_message)
                .setPositiveButton(android.R.string.ok, FunctionDialogConfirmListener(action))
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }
}
