/*
 * Shows an email form and, when the next button is tapped, checks the typed address with
 * TextUtil.isEmailValid. An invalid address sets an error message on the field, and a valid one is
 * passed to requestVirtualNumber. onCreateView inflates the layout and hands it to initUI, which
 * binds emailInput and the click handler.
 */
package ru.solvanor.beeline_wallet.fragments.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.fragment.app.Fragment

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.listeners.RegistrationListener
import ru.solvanor.beeline_wallet.utils.TextUtil

class RequestVirtualNumberFragment : Fragment() {

    lateinit var listener: RegistrationListener
    lateinit var emailInput: EditText

    private fun initUI(view: View) {
        emailInput = view.findViewById(R.id.email_input)
        view.findViewById<View>(R.id.next_btn).setOnClickListener {
            // The field text is read again at each tap, so both the check and the request use
            // whatever is typed at that moment.
            if (!TextUtil.isEmailValid(emailInput.text.toString())) {
                emailInput.error = getString(R.string.email_is_wrong)
            } else {
                requestVirtualNumber(emailInput.text.toString())
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.request_virtual_number_fragment, container, false)
        initUI(view)
        return view
    }

    private fun requestVirtualNumber(email: String) {
    }

}
