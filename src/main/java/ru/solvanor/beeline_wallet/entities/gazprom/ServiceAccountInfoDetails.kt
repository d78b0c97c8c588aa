/*
 * The balance_date and last_name keys map to camelCase properties, and balance and balanceDate
 * stay null unless a value is assigned.
 */
package ru.solvanor.beeline_wallet.entities.gazprom

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ServiceAccountInfoDetails : Serializable {
    var balance: Double? = null

    @SerializedName("balance_date")
    var balanceDate: String? = null

    var fullName: String = ""

    @SerializedName("last_name")
    var lastName: String = ""
    var address: String = ""
}
