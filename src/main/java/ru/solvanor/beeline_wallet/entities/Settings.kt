/*
 * Serializable user settings with snake_case JSON names; locality and active method start null,
 * and language starts as ru.
 */
package ru.solvanor.beeline_wallet.entities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Settings : Serializable {

    @SerializedName(value = "locality_id")
    var localityId: Long? = null

    @SerializedName(value = "current_method_id")
    var activePaymentMethod: Int? = null
    var language = "ru"
}
