package kg.onoi.smart_sdk.utils

/**
 * Which flow produced the session handed to the host's action callback.
 */
enum class ResponseWay {
    AUTH,
    REGISTRATION
}
