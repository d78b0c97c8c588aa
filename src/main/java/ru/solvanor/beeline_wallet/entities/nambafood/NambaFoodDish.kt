/*
 * Dish item that adds a container price read from dish_container_price, starting at zero.
 */
package ru.solvanor.beeline_wallet.entities.nambafood

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class NambaFoodDish : NambaFoodItem(), Serializable {
    @SerializedName("dish_container_price") var dishContainerPrice: Int = 0
}
