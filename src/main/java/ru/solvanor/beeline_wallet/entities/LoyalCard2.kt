/*
 * Loyalty card type with a name, an id and optional card details. Its name alone picks a drawable
 * and a type string.
 */
package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

import ru.solvanor.beeline_wallet.R

class LoyalCard2(var name: String, var id: Long) : Serializable {

    var card: LoyalCardDetails? = null

    /**
     * Russian and Latin spellings share one image, and any other name gets the generic card.
     */
    val defaultImage: Int get() = when (name) {
        "Глобус", "Globus" -> R.drawable.globus_card
        "Народный" -> R.drawable.narodnyi_card
        "Фрунзе", "Frunze" -> R.drawable.frunze_card
        else -> R.drawable.loyal_card
    }

    var cardImageUrl: String? = null
    var iconUrl: String? = null

    /**
     * Matches names the same way as defaultImage, but unknown names give null.
     */
    val oldType: String? get() = when (name) {
        "Глобус", "Globus" -> "globus"
        "Народный" -> "narodnyi"
        "Фрунзе", "Frunze" -> "frunze"
        else -> null
    }

}
