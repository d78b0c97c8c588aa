/*
 * Reacts to each change of the phone field text, enabling the next button only while the text
 * length exactly equals the mask's maxLength, so shorter input keeps it disabled.
 */
package app.auth.phone

import android.widget.Button
import app.ui.flow.PhoneMaskWatcher
import io.reactivex.functions.Consumer
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.ui.auth_by_phone.AuthPhoneActivity

class PhoneInputConsumer(
	private val activity: AuthPhoneActivity,
	private val phoneRule: PhoneMaskWatcher
) : Consumer<CharSequence> {
	override fun accept(t: CharSequence) {
		activity.findViewById<Button>(R.id.btn_next).isEnabled = t.length == phoneRule.maxLength
	}
}
