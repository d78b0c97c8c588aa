/*
 * Pairs an optional message with a UserFoundType result value.
 */
package kg.onoi.smart_sdk.models

data class AuthByPhoneResult(val message: String?,
                             val result: UserFoundType)
