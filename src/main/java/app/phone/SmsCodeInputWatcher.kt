/*
 * RxJava consumer of the SMS code text that enables the next button once at least four characters
 * are entered.
 */
package app.phone

import android.widget.Button
import io.reactivex.functions.Consumer
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.ui.registration_by_phone.RegistrationSmsConfirmationActivity

class SmsCodeInputWatcher(
    val activity: RegistrationSmsConfirmationActivity
) : Consumer<CharSequence> {

    override fun accept(t: CharSequence) {
        val nextBtn = activity.findViewById<Button>(R.id.btn_next)
        // For example, a length of 4 or 5 enables it and 3 disables it.
        nextBtn.isEnabled = t.length>=4
    }

}
