/*
 * Callback for a view to receive an error message as text.
 */
package ru.solvanor.beeline_wallet.entities;

public interface LoadingView {
    void errorResponse(String message);
}
