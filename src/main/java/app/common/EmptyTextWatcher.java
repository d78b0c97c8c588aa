/*
 * Gives every TextWatcher callback an empty body, so an instance registered directly on a text
 * field reacts to no edit at all.
 */
package app.common;

import android.text.Editable;
import android.text.TextWatcher;

import org.jetbrains.annotations.Nullable;

/** No-op watcher so subclasses override only the callbacks they need. */
public class EmptyTextWatcher implements TextWatcher {
    @Override
    public void onTextChanged(@Nullable CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Left empty here; a subclass overriding it receives the final editable text after each
     * change.
     */
    @Override
    public void afterTextChanged(@Nullable Editable editable) {

    }

    @Override
    public void beforeTextChanged(@Nullable CharSequence charSequence, int i, int i1, int i2) {

    }
}
