/*
 * Callback pair letting an implementer hide or show its toolbar on request.
 */
package ru.solvanor.beeline_wallet.listeners;

public interface ToolbarControlListener {
    void hideToolbar();

    void showToolbar();
}
