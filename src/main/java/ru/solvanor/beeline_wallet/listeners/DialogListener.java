/*
 * Single-method callback notified through onButtonClick, with no arguments passed.
 */
package ru.solvanor.beeline_wallet.listeners;

public interface DialogListener {
    void onButtonClick();
}
