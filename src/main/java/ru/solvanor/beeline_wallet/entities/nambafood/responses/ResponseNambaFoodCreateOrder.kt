/*
 * Result of creating an order: inherits success and errorMsg, and adds total, transaction_id and
 * created_date mapped via SerializedName.
 */
package ru.solvanor.beeline_wallet.entities.nambafood.responses

import com.google.gson.annotations.SerializedName

class ResponseNambaFoodCreateOrder : ResponseNambaFood() {
    var total: Int = 0
        private set
    @SerializedName("transaction_id")
    var transactionId: Long = 0
        private set
    @SerializedName("created_date")
    val createdDate: String = ""
}
