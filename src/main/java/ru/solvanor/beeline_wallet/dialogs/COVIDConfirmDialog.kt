/*
 * Builds a modal dialog with a title, a message and confirm, share and cancel buttons. Confirm and
 * share each call one listener method and then dismiss the dialog, while cancel closes it with no
 * callback. A null title or null button text leaves the layout's own text in place.
 */
package ru.solvanor.beeline_wallet.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.dialogs.listeners.OnCovidConfirmListener

class COVIDConfirmDialog(
    context: Context,
    val title: String?, val text: String, val confirmText: String?, val shareText: String?,
    private val listener: OnCovidConfirmListener
) :
    Dialog(context) {
    private lateinit var titleView: TextView
    private lateinit var messageView: TextView
    private lateinit var buttonConfirm: Button
    private lateinit var buttonShare: Button
    private lateinit var buttonCancel: Button
    /**
     * Read only inside show(), so set it before show() to relabel the cancel button.
     */
    var cancelText: String? = null

    private fun initUI() {
        setContentView(R.layout.covid_confirm_dialog)
        window!!.setBackgroundDrawableResource(R.drawable.card_rounded_bg_12dp)

        titleView = findViewById(R.id.confirm_dialog_title)
        messageView = findViewById(R.id.confirm_dialog_message)
        buttonConfirm = findViewById(R.id.confirm_dialog_button_confirm)
        buttonShare = findViewById(R.id.share_button)
        buttonCancel = findViewById(R.id.confirm_dialog_button_cancel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initUI()
        // The listener runs before dismiss(), so the dialog is still showing while the callback
        // executes.
        buttonConfirm.setOnClickListener {
            listener.onOpenFile()
            dismiss()
        }
        buttonCancel.setOnClickListener {
            cancel()
        }
        buttonShare.setOnClickListener {
            listener.onShare()
            dismiss()
        }
    }

    override fun show() {

        // super.show() triggers onCreate on first display, and onCreate binds the lateinit views,
        // so text is assigned only after it returns.
        super.show()
        if (title != null) titleView.text = title
        messageView.text = text
        if (confirmText != null) buttonConfirm.text = confirmText
        if (shareText != null) buttonShare.text = shareText
        if (cancelText != null) buttonCancel.text = cancelText
    }
}
