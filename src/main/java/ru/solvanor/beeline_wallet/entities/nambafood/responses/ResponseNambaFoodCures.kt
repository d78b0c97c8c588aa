/*
 * Wraps a list of NambaFoodCure entries; the list defaults to empty.
 */
package ru.solvanor.beeline_wallet.entities.nambafood.responses

import java.io.Serializable

import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodCure

class ResponseNambaFoodCures : Serializable {
    var cures: List<NambaFoodCure> = emptyList()
}
