/*
 * Adds notNull, which returns the string, or default when the string is null.
 */
package ru.solvanor.beeline_wallet.utils

fun String?.notNull(default: String = "") = this ?: default
