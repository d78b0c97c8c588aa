/*
 * Mutable serializable holder of extra payment parameters, including a string map of details that
 * starts empty.
 */
package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

class PaymentExtras : Serializable {
    var source: String? = null
    var notifyNumbers: String? = null
    var requisite: String? = null
    var amount: Float = 0.toFloat()
    var fixedAmount: Boolean = false
    var details = hashMapOf<String, String>()
}
