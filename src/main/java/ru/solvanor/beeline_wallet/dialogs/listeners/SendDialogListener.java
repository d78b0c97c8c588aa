/*
 * Single callback with no arguments, signalling that something finished.
 */
package ru.solvanor.beeline_wallet.dialogs.listeners;

public interface SendDialogListener {
    void onFinished();
}
