/*
 * Payment amounts and confirmation details, extending ErrorData; the JSON key smsCheck fills
 * smsSent.
 */
package ru.solvanor.beeline_wallet.entities

import com.google.gson.annotations.SerializedName

class PaymentData : ErrorData() {
    var amount: Double = 0.0
    var totalAmount: Double = 0.0
    var commissionAmount: Double = 0.0
    var confirmationType: String? = null
    @SerializedName("smsCheck")
    var smsSent: Boolean = false
}
