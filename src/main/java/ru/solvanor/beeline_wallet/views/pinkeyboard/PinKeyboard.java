package ru.solvanor.beeline_wallet.views.pinkeyboard;

import android.view.View;
import android.widget.ImageView;

import ru.solvanor.beeline_wallet.R;

/**
 * Drives the keypad of layout pin_keyboard (digits 0-9, delete and a fingerprint icon) inside the
 * given view. Digits are collected up to pinLength; each change goes to onPinEnter, and the full
 * entry also to onPinFinish. While disabled, the keys do nothing.
 */
public class PinKeyboard {
    private static final int[] DIGIT_KEYS = {R.id.pinKey0, R.id.pinKey1, R.id.pinKey2, R.id.pinKey3,
            R.id.pinKey4, R.id.pinKey5, R.id.pinKey6, R.id.pinKey7, R.id.pinKey8, R.id.pinKey9};

    private final int pinLength;
    private final PinKeyboarListener listener;
    private final ImageView fingerprintIcon;
    private final StringBuilder pin = new StringBuilder();
    private boolean enabled = true;

    public PinKeyboard(View view, int pinLength, PinKeyboarListener listener) {
        this.pinLength = pinLength;
        this.listener = listener;
        for (int i = 0; i < DIGIT_KEYS.length; i++) {
            final char digit = (char) ('0' + i);
            view.findViewById(DIGIT_KEYS[i]).setOnClickListener(v -> onDigit(digit));
        }
        view.findViewById(R.id.pinKeyDelete).setOnClickListener(v -> onDelete());
        fingerprintIcon = view.findViewById(R.id.pinKeyFingerprint);
    }

    private void onDigit(char digit) {
        if (!enabled || pin.length() >= pinLength) return;
        pin.append(digit);
        String text = pin.toString();
        listener.onPinEnter(text);
        if (pin.length() == pinLength) listener.onPinFinish(text);
    }

    private void onDelete() {
        if (!enabled || pin.length() == 0) return;
        pin.deleteCharAt(pin.length() - 1);
        listener.onPinEnter(pin.toString());
    }

    /** Empties the entry without reporting it. */
    public void clear() {
        pin.setLength(0);
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void showFingerprintIcon() {
        fingerprintIcon.setVisibility(View.VISIBLE);
    }

    public void hideFingerprintIcon() {
        fingerprintIcon.setVisibility(View.INVISIBLE);
    }

    /** Marks the fingerprint icon as recognised. */
    public void successFingerprint() {
        fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_success);
    }
}
