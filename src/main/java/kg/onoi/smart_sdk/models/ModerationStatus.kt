package kg.onoi.smart_sdk.models

/**
 * State of a registration under moderation; CONFIRMED is what the SDK reports once the user has
 * seen the successful result.
 */
enum class ModerationStatus {
    WAITING,
    WAITING_VIDEO,
    SUCCESS,
    REFUSED,
    NOT_FOUND,
    CONFIRMED
}
