package app.auth.pin

import android.widget.Button
import io.reactivex.functions.Consumer
import kg.onoi.smart_sdk.R

/**
 * Enables the "Next" button once the entered text has at least 4 characters.
 */
internal class NextButtonEnabler<T>(private val host: PinConfirmActivity) : Consumer<T> {
    override fun accept(t: T) {
        // The cast throws ClassCastException if the stream emits anything but a CharSequence;
        // exactly 4 characters already enables the button.
        host.findViewById<Button>(R.id.btn_next).isEnabled = (t as CharSequence).length >= 4
    }
}
