package com.jallevan.elcard.sdk.input.watcher

import android.text.TextWatcher

/**
 * Слушатель ввода, форматирующий введенный текст
 */
interface FormattingTextWatcher : TextWatcher
