/*
 * Bundles the phone, pin and app strings for an SMS confirmation.
 */
package kg.onoi.smart_sdk.models

data class AuthSmsConfirmation(
        val phone: String,
        val pin: String,
        val app: String
)
