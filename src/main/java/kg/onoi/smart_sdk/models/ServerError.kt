package kg.onoi.smart_sdk.models

/**
 * An error the server reported in a successful response; the message is shown to the user.
 */
class ServerError(message: String?) : Exception(message)
