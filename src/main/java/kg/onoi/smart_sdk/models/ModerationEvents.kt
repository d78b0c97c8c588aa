/*
 * Moderation-stage events, such as the request to cancel registration.
 */
package kg.onoi.smart_sdk.models

sealed class ModerationEvents : Event() {
    class CancelRegistration : ModerationEvents()
}
