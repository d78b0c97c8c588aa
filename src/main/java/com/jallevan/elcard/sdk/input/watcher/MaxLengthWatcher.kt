/*
 * Runs the given action after any text change that leaves the text at least maxLength characters
 * long; the other two callbacks do nothing.
 */
package com.jallevan.elcard.sdk.input.watcher

import android.text.Editable

/**
 * Отлавливает достижение максимального значения, и выполняет действие
 */
class MaxLengthWatcher(private val maxLength: Int,
                                   private val action: () -> Unit) : FormattingTextWatcher {

    override fun afterTextChanged(s: Editable) {
        // With maxLength 19, the action runs at 19 characters and again after each later change
        // that keeps the length at 19 or more.
        if (s.length >= maxLength)
            action()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
}
