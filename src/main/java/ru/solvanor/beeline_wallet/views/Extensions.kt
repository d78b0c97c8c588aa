/*
 * Small extension helpers for views: character checks on strings, an emptiness test for
 * SparseArray, starting an activity from a fragment, and short or long toasts from a Context or
 * Fragment.
 */
package ru.solvanor.beeline_wallet.views

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun String.containsCharOrNumber(): Boolean {
    // true if any character of the string is a digit or one of the listed symbols
    return this.any { "123456789!@#\$%^&*(0".contains(it) }
}

/**
 * Returns true as soon as one character is outside space and the listed Latin letters, ignoring
 * case, so "abc" gives false and "abц" true; an empty string gives false.
 */
fun String.isCyrillic(): Boolean {
    forEach {
        if (!" qwertyuiopasdfghjklzxcvbnm".contains(it, true)) {
            return true
        }
    }
    return false
}

fun SparseArray<String>.isEmpty(): Boolean {
    return size() == 0
}

/**
 * Mirrors isCyrillic: it is true when any character falls outside space and the listed Cyrillic
 * letters, ignoring case.
 */
fun String.isLatin(): Boolean {
    forEach {
        if (!"йцукенгшщзхъфывапролджэячсмитьбю ".contains(it, true)) {
            return true
        }
    }
    return false
}

fun Fragment.startActivity(activity: Class<*>) {
    // requireContext throws if the fragment is not attached.
    startActivity(Intent(requireContext(), activity))
}

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.toastLong(@StringRes message: Int) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

fun Context.toast(@StringRes message: Int) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

@JvmName("toastText")
fun toast(context: Context, message: String) = context.toast(message)

@JvmName("toastRes")
fun toast(context: Context, @StringRes message: Int) = context.toast(message)

fun Fragment.toast(message: String) {
    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
}
