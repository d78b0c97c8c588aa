/*
 * TextWatcher adapter: beforeTextChanged and afterTextChanged do nothing, and onTextChanged is
 * redeclared abstract, so subclasses implement only that one method.
 */
package ru.solvanor.beeline_wallet.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class OnTextChangedListener implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public abstract void onTextChanged(CharSequence s, int start, int before, int count);

    @Override
    public void afterTextChanged(Editable s) {
    }
}
