/*
 * Groups one cafe with its dishes and tags; the defaults are a fresh NambaFoodCafe and two empty
 * lists, so every field starts non-null.
 */
package ru.solvanor.beeline_wallet.entities.nambafood.responses

import java.io.Serializable

import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodCafe
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodDish
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodTag

class ResponseNambaFoodDishes : Serializable {
    var cafe: NambaFoodCafe = NambaFoodCafe()
    var dishes: List<NambaFoodDish> = emptyList()
    var tags: List<NambaFoodTag> = emptyList()
}
