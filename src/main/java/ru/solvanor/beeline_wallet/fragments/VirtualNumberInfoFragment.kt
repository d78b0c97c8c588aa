/*
 * Shows information about virtual numbers and passes a tap on the get-number button to a
 * RegistrationListener.
 */
package ru.solvanor.beeline_wallet.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.listeners.RegistrationListener

class VirtualNumberInfoFragment : Fragment() {
    /**
     * The host must assign this before the button is tapped; reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: RegistrationListener

    private fun initUI(view: View) {
        view.findViewById<View>(R.id.get_number_btn).setOnClickListener(object : View.OnClickListener { override fun onClick(view: View) { listener.onGetVirtualNumberClick() } })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.virtual_number_info_fragment, container, false)
        initUI(view)
        return view
    }
}
