/*
 * Shows a two-button confirmation dialog. Cancel closes it, while confirm only calls onAccept and
 * leaves closing the dialog to that callback.
 */
package ru.solvanor.beeline_wallet.activities.myaccount

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button

import ru.solvanor.beeline_wallet.R

class CashBackConfirmDialog(context: Context, private val onAccept: () -> Unit) : Dialog(context) {
    lateinit var confirm_dialog_button_cancel: Button
    lateinit var confirm_dialog_button_confirm: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before findViewById, or the lookups find nothing and the lateinit
        // assignments fail.
        setContentView(R.layout.activity_cash_back_confirm_dialog)
        confirm_dialog_button_cancel = findViewById(R.id.confirm_dialog_button_cancel)
        confirm_dialog_button_confirm = findViewById(R.id.confirm_dialog_button_confirm)
        confirm_dialog_button_cancel.setOnClickListener { cancel() }
        confirm_dialog_button_confirm.setOnClickListener { onAccept() }
    }
}
