package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

/**
 * Payload of adding or changing a template; message explains a refusal.
 */
class FavoritesOpirations : Serializable {
    var message: String? = null
}
