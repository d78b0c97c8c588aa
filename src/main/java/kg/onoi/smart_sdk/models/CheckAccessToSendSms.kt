/*
 * Holds the time until the next SMS send and the pin-send attempt count.
 */
package kg.onoi.smart_sdk.models

data class CheckAccessToSendSms(
        val timeToNextSendSms: Int,
        val countSendPinAttempt: Int
)
