package com.jallevan.elcard.sdk.input

import android.content.Context

/**
 * Хранилище для контекста
 */
class ContextHolder(val context: Context?)
