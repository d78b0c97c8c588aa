/*
 * Observer of the secret word check result: success lets the fragment continue, and failure shows
 * a toast and clears the entry field.
 */
package app.registration.recovery;

import androidx.lifecycle.Observer;

import com.google.android.material.textfield.TextInputEditText;

import kg.onoi.smart_sdk.R;
import kg.onoi.smart_sdk.custom_view.StatedEditText;
import kg.onoi.smart_sdk.models.Event;

import app.util.ViewExtensionsKt;

public final class SecretWordObserver<T> implements Observer {
    public final SecretWordFragment owner;

    public SecretWordObserver(SecretWordFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(Object obj) {
        // The value is cast to Event without a check, and events that are neither Success nor Fail
        // are ignored.
        Event event = (Event) obj;
        if (event instanceof Event.Success) {
            this.owner.onSecretWordConfirmed();
        } else if (event instanceof Event.Fail) {
            // The toast comes first, then the inner text field of the set_secret_word view is
            // emptied so the word can be typed again.
            ViewExtensionsKt.showToast(this.owner, "Введенное слово указано не верно");
            ((TextInputEditText) ((StatedEditText) this.owner.findCachedView(R.id.set_secret_word)).findViewById(R.id.et_text)).setText("");
        }
    }
}
