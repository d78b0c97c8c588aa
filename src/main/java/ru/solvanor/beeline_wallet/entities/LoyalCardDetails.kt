/*
 * Serializable card number with an optional type id and format. Its id starts null and cannot be
 * assigned from outside.
 */
package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

class LoyalCardDetails(
        var cardTypeId: Long? = null,
        var number: String,
        val format: String? = null
) : Serializable {
    var id: Long? = null
        private set
}
