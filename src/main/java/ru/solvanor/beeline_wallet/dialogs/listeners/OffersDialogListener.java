/*
 * Callback with no arguments, fired when the user agrees.
 */
package ru.solvanor.beeline_wallet.dialogs.listeners;

public interface OffersDialogListener {

    void onAgreeClicked();
}
