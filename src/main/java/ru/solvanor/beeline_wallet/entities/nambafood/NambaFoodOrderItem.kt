/*
 * Pairs an item with its quantity in an order; NambaFoodOrder changes count in place.
 */
package ru.solvanor.beeline_wallet.entities.nambafood

import java.io.Serializable

class NambaFoodOrderItem(
    val item: NambaFoodItem,
    var count: Int
) : Serializable
