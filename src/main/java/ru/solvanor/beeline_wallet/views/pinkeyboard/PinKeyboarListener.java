package ru.solvanor.beeline_wallet.views.pinkeyboard;

/**
 * Receives what is typed on a PinKeyboard: every change of the entry, then the full PIN once its
 * last digit is typed.
 */
public interface PinKeyboarListener {
    void onPinEnter(String text);

    void onPinFinish(String text);
}
