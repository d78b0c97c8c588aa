/*
 * Holds an order cost breakdown on top of the shared success and error fields; snake_case JSON
 * keys map through SerializedName, and setters stay private.
 */
package ru.solvanor.beeline_wallet.entities.nambafood.responses

import com.google.gson.annotations.SerializedName

class NambaFoodCalculation : ResponseNambaFood() {
    var commission: Int = 0
        private set
    @SerializedName("delivery_sum")
    var deliverySum: Float = 0F
        private set
    @SerializedName("order_discount_sum")
    var orderDiscountSum: Int = 0
        private set
    @SerializedName("order_sum")
    var orderSum: Int = 0
        private set
    var total: Int = 0
        private set

    @SerializedName("container_sum")
    val containerSum: Int = -1
}
