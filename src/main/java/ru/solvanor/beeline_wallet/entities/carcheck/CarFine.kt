/*
 * A fine with its payment number and amount text; sum converts that text to whole units.
 */
package ru.solvanor.beeline_wallet.entities.carcheck

import java.io.Serializable

class CarFine(
    val paymentNumber: String,
    val violationAmmount: String
): Serializable {
    val sum: Int get() {
        return try {
            // For example "150.75" becomes 150; text that fails to parse yields 0 instead of
            // throwing.
            violationAmmount.toFloat().toInt()
        } catch (e: Exception) {
            0
        }
    }
}
