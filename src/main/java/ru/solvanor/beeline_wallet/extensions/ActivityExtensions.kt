package ru.solvanor.beeline_wallet.extensions

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentMethod

const val WRITE_PERMISSION_CODE = 289

fun Activity.activePaymentMethod(): PaymentMethod {
    return CacheHelper.getActivePaymentMethod(this)
}

/**
 * Returns true below API 23, where the permission is granted at install time. The request is sent
 * whenever the permission is missing, and false is returned until it is granted.
 */
fun Activity.isPermissionWrite(): Boolean {
    if (Build.VERSION.SDK_INT >= 23) {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), WRITE_PERMISSION_CODE)
            } else {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), WRITE_PERMISSION_CODE)
            }
            return false
        }
    }
    return true
}

fun Activity.showMessageDialog(
    message: CharSequence?,
    iconId: Int,
    isCancelable: Boolean = false,
    onOkListener: () -> Unit = {}
): Dialog {
    val builder = AlertDialog.Builder(this, R.style.MyDialogStyle)
    val dialogView = layoutInflater.inflate(R.layout.dialog_message, null)
    builder.setView(dialogView)
    // Unless isCancelable is true, the dialog can only be closed by the confirm button.
    builder.setCancelable(isCancelable)
    val title = dialogView.findViewById<TextView>(R.id.dialog_title)
    val icon = dialogView.findViewById<ImageView>(R.id.dialog_icon)
    val confirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
    val dialog = builder.create()
    title.text = message
    icon.setImageResource(iconId)
    // Dismiss runs before the callback so the listener may open another dialog.
    confirmButton.setOnClickListener {
        dialog.dismiss()
        onOkListener()
    }
    dialog.show()
    return dialog
}
