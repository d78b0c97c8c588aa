package ru.solvanor.beeline_wallet.utils

import android.content.Context
import android.widget.Toast

/**
 * Расширения класса [Context]
 */
object ContextExtensions {

    /**
     * Отображение длинного тоста с сообщением
     */
    fun Context.toast(message: CharSequence) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}
