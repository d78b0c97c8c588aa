package ru.solvanor.beeline_wallet

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView

/**
 * The shared "please wait" dialog: a spinner with an optional message, shown while a request runs.
 */
class CustomProgressFragmentDialog @JvmOverloads constructor(context: Context, cancelable: Boolean = true) {

    private val dialog = Dialog(context).apply {
        setContentView(R.layout.dialog_custom_progress)
        setCancelable(cancelable)
    }

    fun show() = show(null)

    fun show(message: String?) {
        val text = dialog.findViewById<TextView>(R.id.progress_message)
        text.text = message
        text.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!dialog.isShowing) dialog.show()
    }

    fun dismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }
}
