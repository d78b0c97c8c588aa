/*
 * Enables the next button once the PIN field holds at least four characters, so "123" leaves it
 * disabled and "1234" enables it.
 */
package app.auth.phone

import android.widget.Button
import io.reactivex.functions.Consumer
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.ui.auth_by_phone.AuthSmsConfirmActivity

class PinInputConsumer(private val activity: AuthSmsConfirmActivity) : Consumer<CharSequence> {
	override fun accept(t: CharSequence) {
		activity.findViewById<Button>(R.id.btn_next).isEnabled = t.length >= 4
	}
}
