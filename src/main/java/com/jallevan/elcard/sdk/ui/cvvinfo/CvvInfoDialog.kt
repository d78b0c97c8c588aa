/*
 * Shows a CVV help dialog without a title bar, styled with EcDialog, whose inflated layout carries
 * a button that closes it. The companion exposes the file-level tag string and a lateinit dialog
 * reference. The style is set in onCreate, before the view is inflated in onCreateView and the
 * button is wired in onViewCreated.
 */
package com.jallevan.elcard.sdk.ui.cvvinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.jallevan.elcard.sdk.R

private const val TAG = "card_cvv_info_dialog"

class CvvInfoDialog() : DialogFragment() {

    companion object {
        lateinit var dialog: CvvInfoDialog

        /**
         * Returns the private TAG constant so code outside this file can read it.
         */
        val tag
            get() = TAG
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog window is built, which is why it sits in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.EcDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return layoutInflater.inflate(R.layout.ec_dialog_card_cvv_info, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.apply {
            // The safe call means a layout without this button still shows, but the dialog then
            // has no button that closes it.
            findViewById<Button>(R.id.dialog_info_dismiss)?.run {
                setOnClickListener{ dismiss() }
            }
        }
    }
}
