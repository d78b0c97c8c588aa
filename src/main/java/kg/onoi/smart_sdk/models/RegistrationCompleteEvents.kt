/*
 * Events for a screen polling a registration's moderation; being Event subclasses, they travel
 * alongside Event's generic success and error cases.
 */
package kg.onoi.smart_sdk.models

/**
 * Outcomes of polling a registration's moderation status.
 */
sealed class RegistrationCompleteEvents : Event() {
    class WaitingComplete : RegistrationCompleteEvents()

    class WaitingVideoModeration : RegistrationCompleteEvents()

    class SuccessComplete : RegistrationCompleteEvents()

    /**
     * Carries the refusal details for the screen that shows them.
     */
    class RegistrationRefused(val result: Moderation) : RegistrationCompleteEvents()

    class RegistrationNotFound : RegistrationCompleteEvents()

    class InternalError : RegistrationCompleteEvents()
}
