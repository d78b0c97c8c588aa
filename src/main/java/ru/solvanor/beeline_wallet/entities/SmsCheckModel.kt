/*
 * Mutable data class pairing an SMS code with whether it was verified.
 */
package ru.solvanor.beeline_wallet.entities

data class SmsCheckModel(
    var verified: Boolean,
    var smsCode: String
)
