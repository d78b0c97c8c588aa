/*
 * Cafe record: the shared venue fields plus a title, a special text and images read from
 * additional_info.
 */
package ru.solvanor.beeline_wallet.entities.nambafood

import com.google.gson.annotations.SerializedName

class NambaFoodCafe : NambaFoodObject() {
    var title: String? = null
    var special: String? = null 
    @SerializedName("additional_info") var additionalInfo: List<NambaFoodImage> = emptyList()
 }
