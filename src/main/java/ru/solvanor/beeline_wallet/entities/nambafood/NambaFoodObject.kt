/*
 * Base record for venues such as cafes, shops and pharmacies, parsed by Gson from JSON.
 */
package ru.solvanor.beeline_wallet.entities.nambafood

import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class NambaFoodObject : Serializable {
    // default data
    var id: Long = 0
    var description: String? = null
    var image: String? = null
    var phone: String? = null
    var address: String? = null
    /**
     * Starts as an empty list, so a missing key still leaves something iterable.
     */
    var tags: List<NambaFoodTag> = emptyList()

    // extra data
    @SerializedName("average_order") var averageOrder: Int = 0
    @SerializedName("max_discount") var maxDiscount: Int = 0
    @SerializedName("is_best") var isBest: Boolean = false
    @SerializedName("is_new") var isNew: Boolean = false
    @SerializedName("delivery_price") var deliveryPrice: Int = 0
    @SerializedName("container_price") var containerPrice: Int = 0
    @SerializedName("one_container") var oneContainer: Boolean = false
    
    // work data
    @SerializedName("work_time") var workTime: String? = null
    var weekend: String? = null
    @SerializedName("is_work") var isWork: Boolean = false
    @SerializedName("contract_percent") var contractPercent: Int = 0

    // additional data
    @SerializedName("important_info") var importantInfo: String? = null
}
