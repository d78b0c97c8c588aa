/*
 * Callback receiving one String, named description, through onTextInputted.
 */
package ru.solvanor.beeline_wallet.listeners;

public interface InputDialogListener {
    void onTextInputted(String description);
}
