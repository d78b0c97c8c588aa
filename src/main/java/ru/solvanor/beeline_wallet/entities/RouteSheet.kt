/*
 * Serializable data class holding the fields of a route sheet; an id of -1, its default, is what
 * isNew treats as new.
 */
package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

data class RouteSheet(
    var id: Int = -1,
    var fullName: String = "",
    var phoneNumber: String = "",
    var date: String = "",
    var reason: String = "",
    var exitTime: String = "",
    var returnTime: String = "",
    var residenceAddress: String = "",
    var destinationAddress: String = ""
) : Serializable {
    fun isNew() = id == -1
}
