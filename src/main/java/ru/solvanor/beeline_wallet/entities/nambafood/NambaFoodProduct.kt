/*
 * Product item carrying its own container price from dish_container_price, zero by default.
 */
package ru.solvanor.beeline_wallet.entities.nambafood

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class NambaFoodProduct : NambaFoodItem(), Serializable {
    @SerializedName("dish_container_price") var dishContainerPrice: Int = 0
}
