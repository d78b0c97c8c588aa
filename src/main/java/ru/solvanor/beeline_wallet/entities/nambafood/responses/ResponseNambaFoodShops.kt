/*
 * Wraps a list of NambaFoodShop entries, defaulting to an empty list.
 */
package ru.solvanor.beeline_wallet.entities.nambafood.responses

import java.io.Serializable

import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodShop

class ResponseNambaFoodShops : Serializable {
    var shops: List<NambaFoodShop> = emptyList()
}
