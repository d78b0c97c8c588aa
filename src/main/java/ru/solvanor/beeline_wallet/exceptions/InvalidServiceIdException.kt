/*
 * An exception with no message that carries one string value.
 */
package ru.solvanor.beeline_wallet.exceptions

class InvalidServiceIdException(val s: String) : Exception()
