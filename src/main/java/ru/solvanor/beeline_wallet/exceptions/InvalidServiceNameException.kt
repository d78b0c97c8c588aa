/*
 * An exception with no message that carries the rejected service name.
 */
package ru.solvanor.beeline_wallet.exceptions

class InvalidServiceNameException(val serviceName: String) : Exception()
