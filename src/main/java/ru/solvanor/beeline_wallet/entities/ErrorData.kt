package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

/**
 * Base of the server's data objects that can carry an error: the server's message.
 */
open class ErrorData : Serializable {
    var message: String? = null
}
