package ru.solvanor.beeline_wallet.entities.bazinga

/**
 * A generic class that holds a value with its success or failure message.
 */
class MyResult<out T> constructor(val success: Boolean, val value: T? = null, val message: String? = null)
