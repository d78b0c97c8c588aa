package kg.onoi.smart_sdk.models

/**
 * Matched by position: 0 = the user was found and an SMS sent.
 */
enum class UserFoundType {
    FOUND,
    NOT_FOUND
}
