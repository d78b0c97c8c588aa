/*
 * Wraps the state of a load as a status, with optional data or an error text. Instances come only
 * from the companion factories because the constructor is private.
 */
package ru.solvanor.beeline_wallet.api

import android.content.Context
import androidx.annotation.StringRes
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.Status

/**
 * A success carries data, an error carries either a literal message or a string resource id, and
 * loading carries neither; mesageRes is a var, so it can change after creation.
 */
class Resource<out T> private constructor
(
        val status: Status,
        val data: T? = null,
        val message: String? = null,
        @StringRes var mesageRes: Int? = null
) {
    companion object {
        fun <T> success(data: T): Resource<T> {
            return Resource(Status.SUCCESS, data)
        }

        fun <T> error(message: String): Resource<T> {
            return Resource(Status.ERROR, message = message)
        }

        fun <T> error(@StringRes messageRes: Int): Resource<T> {
            return Resource(Status.ERROR, mesageRes = messageRes)
        }

        fun <T> loading(): Resource<T> {
            return Resource(Status.LOADING)
        }
    }

    // Prefers the literal message, then the resource id, and falls back to R.string.unknown_error,
    // so even a success or loading instance yields that generic text.
    fun getMessage(context: Context): String = message ?: context.getString(mesageRes ?: R.string.unknown_error)
}
