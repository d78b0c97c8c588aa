/*
 * Shows a dialog that asks the user to confirm a cash-back amount. onCreate inflates the layout,
 * looks up the two buttons and the message view, and wires their clicks. Confirm passes the stored
 * sum to onAccept and then closes the dialog. Cancel only closes it, so onAccept never runs.
 */
package ru.solvanor.beeline_wallet.activities.myaccount

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView
import ru.solvanor.beeline_wallet.R

class ConfirmDialogCashBack(
    context: Context,
    val sum: Double,
    private val onAccept: (sum: Double) -> Unit
) : Dialog(context) {

    lateinit var confirm_dialog_button_cancel: Button
    lateinit var confirm_dialog_button_confirm: Button
    lateinit var confirm_dialog_message: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.confirm_dialog_cash_back)

        // window!! throws if the dialog has no window at this point.
        window!!.setBackgroundDrawableResource(R.drawable.card_rounded_bg_12dp)

        confirm_dialog_button_cancel = findViewById<Button>(R.id.confirm_dialog_button_cancel)
        confirm_dialog_button_confirm = findViewById<Button>(R.id.confirm_dialog_button_confirm)

        confirm_dialog_message = findViewById<TextView>(R.id.confirm_dialog_message)

        // This lets link spans in the message be clicked, but this class never sets the message
        // text.
        confirm_dialog_message.movementMethod = LinkMovementMethod.getInstance()


        confirm_dialog_button_cancel.setOnClickListener {
            cancel()
        }

        confirm_dialog_button_confirm.setOnClickListener {
            onAccept(sum)
            cancel()
        }

    }


}
