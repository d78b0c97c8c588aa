/*
 * Small extensions for strings, views, toasts, alerts and the app settings page. The plain
 * functions take the receiver as an argument and forward to the matching extension.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

fun String.Companion.emptyString() = ""

/**
 * \s matches each whitespace character, so "12 34\t5" becomes "12345".
 */
fun String.removeWhitespaces() = replace(Regex("\\s"), "")

/**
 * A null text gives an empty string instead of null.
 */
fun EditText.getTextString(): String = text?.toString() ?: ""

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.setGone() {
    visibility = View.GONE
}

/**
 * false means GONE, so the view also gives up its space, unlike invisible().
 */
fun View.setViewVisibility(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

/**
 * The flag is OR-ed in, so the other paint flags stay as they were.
 */
fun TextView.underline() {
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

fun Context.showToast(message: String?) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

/**
 * Without the JVM name this would clash with the Context.showToast extension, which compiles to
 * the same showToast(Context, String) signature.
 */
@JvmName("showToastIn")
fun showToast(context: Context, message: String?) = context.showToast(message)

/**
 * Nothing is shown while the fragment is not attached, since its context is then null.
 */
fun showToast(fragment: Fragment, message: String?) {
    fragment.context?.showToast(message)
}

/** An alert with one OK button; action, when given, runs on OK. */
fun Activity.showSimpleAlert(message: String?, action: (() -> Unit)? = null) {
    AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok) { _, _ -> action?.invoke() }
        .show()
}

fun showSimpleAlert(activity: Activity, message: String?) = activity.showSimpleAlert(message)

fun Activity.showConfirmDialog(
    message: String,
    positiveButton: String,
    negativeButton: String,
    positiveHandler: () -> Unit
) {
    // The negative button has no listener, so it only closes the dialog.
    AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(positiveButton, FunctionDialogConfirmListener(positiveHandler))
        .setNegativeButton(negativeButton, null)
        .show()
}

/** Opens this app's page in the system settings, where permissions can be granted. */
fun Activity.showApplicationSettings() {
    // NEW_TASK opens the settings page in its own task.
    startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}
