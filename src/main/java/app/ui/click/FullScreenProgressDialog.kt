/*
 * The dialog is built in code: a FrameLayout holding a centred ProgressBar, inside a Dialog whose
 * window has a transparent background and is stretched to the screen. Cancelling runs the base
 * handling first, then cancelCallback.
 */
package app.ui.click

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment

/**
 * A spinner over the whole screen while a request runs; back cancels it and runs cancelCallback.
 */
class FullScreenProgressDialog : DialogFragment() {

    /**
     * A plain field, so it is not kept when the fragment is re-created and stays null until set
     * again.
     */
    var cancelCallback: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val content = FrameLayout(requireContext()).apply {
            addView(ProgressBar(context), FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        return Dialog(requireContext()).apply {
            setContentView(content)
            // The transparent background lets the screen underneath show around the spinner.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Runs only on cancel, such as back; a plain dismiss does not reach onCancel.
        cancelCallback?.invoke()
    }
}
