/*
 * Item subtype whose is_receipt JSON flag is read into needReceipt, which starts as false.
 */
package ru.solvanor.beeline_wallet.entities.nambafood

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class NambaFoodCure : NambaFoodItem(), Serializable {
    @SerializedName("is_receipt") var needReceipt: Boolean = false
}
