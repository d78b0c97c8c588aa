/*
 * Holds the verify_enabled flag, which stays true unless parsed JSON sets it otherwise.
 */
package ru.solvanor.beeline_wallet.entities

import com.google.gson.annotations.SerializedName

class SmsVerificationModel {
    @SerializedName(value = "verify_enabled")
    var verificationEnabled = true
}
