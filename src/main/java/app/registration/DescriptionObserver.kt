/*
 * Shows an observed description in the activity's description text view, and falls back to a
 * string resource when no usable value arrives.
 */
package app.registration

import android.widget.TextView
import androidx.lifecycle.Observer
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.ui.registration_confirmation.RegistrationConfirmationActivity

class DescriptionObserver (private val activity: RegistrationConfirmationActivity) :
    Observer<String> {

    override fun onChanged(description: String?) {
        val view: TextView = activity.findViewById<TextView>(R.id.tv_description)
        // Null and empty strings both take the fallback resource text.
        if (description.isNullOrEmpty()) {
            view.text = activity.getString(R.string.registration_complete_desc)
        } else {
            view.text = description
        }
    }
}
