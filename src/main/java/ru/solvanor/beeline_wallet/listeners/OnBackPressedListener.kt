/*
 * Declares a single callback, onBackPressed, that takes no arguments and returns nothing.
 */
package ru.solvanor.beeline_wallet.listeners

interface OnBackPressedListener {
    fun onBackPressed()
}
