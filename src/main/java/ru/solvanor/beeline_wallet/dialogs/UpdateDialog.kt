/*
 * Wires both buttons in onCreate, after setContentView, because findViewById looks only in the
 * content that has already been set.
 */
package ru.solvanor.beeline_wallet.dialogs

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import ru.solvanor.beeline_wallet.R

/**
 * Tells the user a newer version is out: "Update" opens the app's store page, "Later" closes the
 * dialog.
 */
class UpdateDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.update_dialog)
        findViewById<Button>(R.id.update_dialog_button_update).setOnClickListener {
            try {
                // The market: link carries the app's own package name. If no activity handles it,
                // the exception is caught and the dialog still closes through dismiss.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")))
            } catch (e: ActivityNotFoundException) {
            }
            dismiss()
        }
        // Unlike dismiss, cancel also fires any cancel listener before closing.
        findViewById<Button>(R.id.update_dialog_button_later).setOnClickListener { cancel() }
    }
}
