/*
 * Wraps a list of NambaFoodPharmacy entries, defaulting to an empty list.
 */
package ru.solvanor.beeline_wallet.entities.nambafood.responses

import java.io.Serializable

import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodPharmacy

class ResponseNambaFoodPharmacies : Serializable {
    var pharmacies: List<NambaFoodPharmacy> = emptyList()
}
