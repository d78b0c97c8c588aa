/*
 * True when the receiver equals some element of the list.
 */
package ru.solvanor.beeline_wallet.extensions

fun <T> T.isIn(list: List<T>): Boolean {
    return this in list
}
