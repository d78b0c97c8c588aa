/*
 * Click handler for SMS confirmation. It reads the session id and entered code, checks the code
 * through the repository API inside launchSafely, and on success loads and stores registration
 * settings. It then posts Success or Fail to events.
 */
package app.phone

import android.view.View
import app.util.getTextString
import com.google.android.material.textfield.TextInputEditText
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.ui.registration_by_phone.RegistrationSmsConfirmationActivity
import kg.onoi.smart_sdk.utils.SdkHelper

class SmsConfirmClickListener(
    private val activity: RegistrationSmsConfirmationActivity
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val vm = activity.viewModel
        val sessionId = activity.sessionInfo.sessionId
        // Both values are captured at click time, before the coroutine starts.
        val code = activity.findViewById<TextInputEditText>(R.id.et_pin).getTextString()
        vm.launchSafely {
            val success = vm.repository.api.checkSmsCode(sessionId, code)
            if (success) {
                val settings = vm.repository.api.getRegistrationSettings(sessionId)
                // Settings are stored before Success is posted, so observers of Success find them
                // already set.
                SdkHelper.setSettings(settings)
            }
            vm.events.value = if(success) Event.Success() else Event.Fail("")
        }
    }
}
