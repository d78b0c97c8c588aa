/*
 * Shows a bottom sheet with a close icon and an identification button, inflated from its own
 * layout. Both views are looked up in onViewCreated and given click handlers there. The
 * identification button runs the callback passed to the constructor and then closes the sheet.
 */
package ru.solvanor.beeline_wallet.activities.main.mainpage.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.solvanor.beeline_wallet.R

/**
 * The callback defaults to an empty lambda, so pressing the identification button with no listener
 * given only dismisses the sheet.
 */
class DialogOnlineIdentificationFragment(
    var onOkListener: () -> Unit = {}
) : BottomSheetDialogFragment() {


    // Both views are lateinit and get assigned in onViewCreated, so reading them before the view
    // exists throws.
    private lateinit var closeButton : ImageView
    private lateinit var goToIdentificationButton : Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_online_identification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        closeButton = view.findViewById(R.id.close_button)
        goToIdentificationButton = view.findViewById(R.id.identifyBtn)

        closeButton.setOnClickListener {
            dismiss()
        }

        // The caller's callback runs first and dismiss comes second, so the sheet closes in either
        // case.
        goToIdentificationButton.setOnClickListener{
            onOkListener.invoke()
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
