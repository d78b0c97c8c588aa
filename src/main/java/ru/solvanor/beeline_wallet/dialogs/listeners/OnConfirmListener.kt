/*
 * A single no-argument callback, onConfirm, with no result passed.
 */
package ru.solvanor.beeline_wallet.dialogs.listeners

interface OnConfirmListener {
    fun onConfirm()
}
