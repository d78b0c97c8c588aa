/*
 * Wraps a non-cancelable AlertDialog, built from the loader layout, inside a plain Dialog.
 * onCreate builds the inner dialog and sets its title and description, and show() and dismiss()
 * act on both dialogs together.
 */
package ru.solvanor.beeline_wallet.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import ru.solvanor.beeline_wallet.R

class LoaderDialog(
    context: Context, var title: String?, var content: String?
) : Dialog(context) {
    /**
     * Initialized in onCreate, which super.show() triggers, so show() must run before dismiss().
     */
    lateinit var dialog: AlertDialog

    override fun dismiss() {
        super.dismiss()
        dialog.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val builder: AlertDialog.Builder = AlertDialog.Builder(context, R.style.MyDialogStyle)
        val inflater = this.layoutInflater;
        val dialogView = inflater.inflate(R.layout.dialog_loader, null);
        builder.setView(dialogView);
        builder.setCancelable(false)
        val title = dialogView.findViewById<TextView>(R.id.dialog_title);
        val message = dialogView.findViewById<TextView>(R.id.dialog_description);
        dialog = builder.create()

        // title and content are read only here, so later changes to them are not shown.
        title.text = this.title
        message.text = this.content
    }

    override fun show() {
        super.show()
        dialog.show()
    }
}
