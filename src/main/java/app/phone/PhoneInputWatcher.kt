/*
 * RxJava consumer of phone input text that enables the next button only when the text length
 * exactly equals the mask's maxLength.
 */
package app.phone

import android.widget.Button
import io.reactivex.functions.Consumer
import app.ui.flow.PhoneMaskWatcher
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.ui.registration_by_phone.RegistrationPhoneActivity

class PhoneInputWatcher<T>(
    val activity: RegistrationPhoneActivity,
    val config: PhoneMaskWatcher
) : Consumer<T> {
    override fun accept(t: T) {
        val next = activity.findViewById<Button>(R.id.btn_next)
        // The cast throws if T is not a CharSequence.
        next.isEnabled = (t as CharSequence).length == config.maxLength
    }

}
