/*
 * Successful outcome of a Result, holding the produced value.
 */
package ru.solvanor.beeline_wallet.entities.wrappers

data class Success<out T>(val value: T) : Result<T>()
