/*
 * Pairs NambaFoodProduct items, held under the dishes field, with their tags; both lists start
 * empty.
 */
package ru.solvanor.beeline_wallet.entities.nambafood.responses

import java.io.Serializable

import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodProduct
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodTag

class ResponseNambaFoodProducts : Serializable {
    var dishes: List<NambaFoodProduct> = emptyList()
    var tags: List<NambaFoodTag> = emptyList()
}
