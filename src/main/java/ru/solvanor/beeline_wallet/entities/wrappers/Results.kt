/*
 * then runs the next step only on Success and forwards a Failure's message unchanged, otherwise
 * fires only on Failure, and to starts a chain from a plain value.
 */
@file:JvmName("ResultKt")

package ru.solvanor.beeline_wallet.entities.wrappers

fun <T> Result<T>.otherwise(f: (String) -> Unit) {
    when (this) {
        is Failure -> f(errorMessage)
        else -> {
        }
    }
}

fun <T, U> Result<T>.then(f: (T) -> Result<U>): Result<U> = when (this) {
    is Success -> f(value)
    is Failure -> Failure(errorMessage)
}

fun <T, U> T.to(f: (T) -> Result<U>): Result<U> = Success(this).then(f)
