/*
 * Builds a modal dialog with a title, a message and confirm and cancel buttons. Confirm calls the
 * listener's onConfirm and then dismisses the dialog, while cancel closes it with no callback.
 * Views are bound in onCreate and filled in show(). A null title, confirmText or cancelText keeps
 * the layout's default text.
 */
package ru.solvanor.beeline_wallet.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.dialogs.listeners.OnConfirmListener

class ConfirmDialog(
    context: Context,
    val title: String?, val text: String, val confirmText: String?,
    private val listener: OnConfirmListener
) :
    Dialog(context) {
    private lateinit var titleView: TextView
    private lateinit var messageView: TextView
    private lateinit var buttonConfirm: Button
    private lateinit var buttonCancel: Button
    /**
     * Read only in show(), so it must be set before each show() to take effect.
     */
    var cancelText: String? = null

    private fun initUI() {
        setContentView(R.layout.confirm_dialog)
        window!!.setBackgroundDrawableResource(R.drawable.card_rounded_bg_12dp)

        titleView = findViewById(R.id.confirm_dialog_title)
        messageView = findViewById(R.id.confirm_dialog_message)
        buttonConfirm = findViewById(R.id.confirm_dialog_button_confirm)

        buttonCancel = findViewById(R.id.confirm_dialog_button_cancel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initUI()
        buttonConfirm.setOnClickListener {
            listener.onConfirm()
            dismiss()
        }
        buttonCancel.setOnClickListener {
            // Uses cancel() rather than dismiss(), so any cancel listener registered on the Dialog
            // also fires.
            cancel()
        }
    }

    override fun show() {

        super.show()
        if (title != null) titleView.text = title
        messageView.text = text
        if (confirmText != null) buttonConfirm.text = confirmText
        if (cancelText != null) buttonCancel.text = cancelText
    }
}
