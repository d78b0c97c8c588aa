/*
 * Builds a modal dialog that asks for one line of text. The input type is applied to the text
 * field when views are bound in onCreate, while the title, message and hint are filled in show().
 * Confirm passes the field's current text to the listener and closes the dialog, and cancel closes
 * it with no callback.
 */
package ru.solvanor.beeline_wallet.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import kg.balance.madinadesign.MadinaTextField
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.listeners.InputDialogListener

class InputDialog(
    context: Context,
    val title: String,
    val message: String, val hint: String, val inputType: Int,
    private val listener: InputDialogListener
) :
    Dialog(context) {
    private lateinit var titleView: TextView
    private lateinit var messageView: TextView
    private lateinit var buttonConfirm: Button
    private lateinit var buttonCancel: Button
    private lateinit var textBox: MadinaTextField

    private fun initUI() {
        setContentView(R.layout.dialog_input)
        window!!.setBackgroundDrawableResource(R.drawable.card_rounded_bg_12dp)

        titleView = findViewById(R.id.input_dialog_title)
        messageView = findViewById(R.id.input_dialog_message)
        buttonConfirm = findViewById(R.id.input_dialog_btn)
        buttonCancel = findViewById(R.id.input_dialog_btn_cancel)
        textBox = findViewById(R.id.input_dialog_text)
        // inputType is fixed at construction, so it is set once here rather than on every show().
        textBox.setInputType(inputType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initUI()
        buttonConfirm.setOnClickListener {
            listener.onTextInputted(textBox.text)
            // Confirm also closes through cancel(), so a cancel listener on the Dialog fires for
            // both buttons.
            cancel()
        }
        buttonCancel.setOnClickListener {
            cancel()
        }
    }

    override fun show() {

        super.show()
        messageView.text = message
        titleView.text = title
        textBox.setHint(hint)
    }
}
