/*
 * A data class, so only the constructor's account string decides equality, hashing and toString.
 */
package ru.solvanor.beeline_wallet.entities.gazprom

import java.io.Serializable

data class ServiceAccount(var account: String) : Serializable {
    var id: Long = 0L
    var serviceCode: String = ""
    var details: ServiceAccountInfoDetails = ServiceAccountInfoDetails()
    var name: String = ""
}
