/*
 * Pairs a value with a condition; iff builds it and els resolves it.
 */
package ru.solvanor.beeline_wallet.extensions

class IfElse<out T>(val condition: Boolean, val trueVal: T)
