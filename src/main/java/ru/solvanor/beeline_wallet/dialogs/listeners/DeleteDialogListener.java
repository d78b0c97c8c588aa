/*
 * Callback receiving the list position confirmed for deletion.
 */
package ru.solvanor.beeline_wallet.dialogs.listeners;

public interface DeleteDialogListener {

    void onClickDelete(int position);
}
