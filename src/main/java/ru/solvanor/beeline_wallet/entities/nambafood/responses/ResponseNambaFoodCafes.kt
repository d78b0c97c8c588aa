/*
 * Wraps a list of NambaFoodCafe entries, empty until filled.
 */
package ru.solvanor.beeline_wallet.entities.nambafood.responses

import java.io.Serializable

import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodCafe

class ResponseNambaFoodCafes : Serializable {
    var cafes: List<NambaFoodCafe> = emptyList()
}
