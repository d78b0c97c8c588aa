/*
 * Bottom sheet with a privacy notice whose title text depends on isPass. The confirm button calls
 * the listener and then dismisses. The close button only dismisses. Both constructor values are
 * kept as properties and read when the view is built.
 */
package ru.solvanor.beeline_wallet.features.covid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.databinding.DialogCovidPrivacyBinding

class CovidPrivacyDialog(var isPass: Boolean = false, var listener: Listener? = null) : BottomSheetDialogFragment() {

    interface Listener {
        fun onPrivacyReadClickListener()
    }


    private lateinit var binding: DialogCovidPrivacyBinding

    private fun setupView() {
        binding.closeButton.setOnClickListener { dismiss() }
        // The listener runs before dismiss, so the caller's callback fires while the sheet is
        // still shown.
        binding.configButton.setOnClickListener {
            listener?.onPrivacyReadClickListener()
            dismiss()
        }
        // True picks the COVID pass text. False picks the vaccination certificate text.
        binding.privacyTitle.text = getString(if (isPass) {
            R.string.about_pass_COVID19
        } else {
            R.string.about_certificate_vaccinations_COVID19
        })
    }


    /**
     * binding has to be inflated before setupView, which reads its views.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A sheet the system made anew has lost isPass and its listener: it is closed
        if (savedInstanceState != null) dismiss()
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_covid_privacy, container, false)
        setupView()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
