/*
 * Sealed base for the Success and Failure outcomes, which lets the then extension match them
 * without an else branch.
 */
package ru.solvanor.beeline_wallet.entities.wrappers

sealed class Result<out T>
