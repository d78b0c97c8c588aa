/*
 * Base for orderable entries such as dishes, products and cures. NambaFoodOrder matches these
 * items by id and prices them by price.
 */
package ru.solvanor.beeline_wallet.entities.nambafood

import java.io.Serializable

open class NambaFoodItem : Serializable {
    // default data
    var id: Long = 0
    var position: Int = 0
    var title: String? = null
    var description: String? = null
    var price: Float = 0F
    var total: Float = 0F
    var discount: Int = 0
    var image: String? = null
    var tag_id: Int? = null
}
