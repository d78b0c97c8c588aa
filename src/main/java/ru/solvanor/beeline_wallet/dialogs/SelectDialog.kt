package ru.solvanor.beeline_wallet.dialogs

import android.app.AlertDialog
import android.content.Context

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.listeners.OnItemClickListener

class SelectDialog(
        context: Context,
        title: String,
        items: Array<String>,
        var selected: Int,
        val listener: OnItemClickListener,
        cancelable: Boolean = false
) {

    private val dialog: AlertDialog

    init {
        val builder = AlertDialog.Builder(context)
        // A negative selected, such as -1, checks the first row on screen and is stored as 0,
        // so OK with no tap reports the first row.
        selected = Math.max(selected, 0)
        builder.setSingleChoiceItems(items, Math.max(selected, 0)) { _, which ->
            selected = which
        }
        builder.setTitle(title)
        builder.setCancelable(cancelable)
        // The dialog is dismissed first, then the callback receives the last tapped index.
        builder.setPositiveButton(R.string.ok) { _, _ ->
            dismiss()
            listener.onItemClick(selected)
        }
        dialog = builder.create()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun show() {
        dialog.show()
    }
}
