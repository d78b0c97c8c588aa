/*
 * Error payload holding a status string plus optional data, error and message.
 */
package ru.solvanor.beeline_wallet.entities.bazinga

data class ErrorBody(
    val status: String,
    val data: Any?,
    val error: String?,
    val message: String?
)
