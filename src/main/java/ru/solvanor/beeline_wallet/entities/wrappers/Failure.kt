/*
 * Failed outcome of a Result, carrying only an error message string.
 */
package ru.solvanor.beeline_wallet.entities.wrappers

data class Failure<out T> (val errorMessage: String) : Result<T>()
