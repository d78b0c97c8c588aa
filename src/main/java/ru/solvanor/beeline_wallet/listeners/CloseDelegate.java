/*
 * Single-method callback whose closeMe behaviour the implementer defines.
 */
package ru.solvanor.beeline_wallet.listeners;

public interface CloseDelegate {
    void closeMe();
}
