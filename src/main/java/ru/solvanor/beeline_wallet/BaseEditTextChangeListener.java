package ru.solvanor.beeline_wallet;

import app.common.EmptyTextWatcher;

/**
 * A TextWatcher whose callbacks do nothing, so subclasses override only those they need; the
 * no-op callbacks are EmptyTextWatcher's.
 */
public class BaseEditTextChangeListener extends EmptyTextWatcher {
}
