/*
 * Mutable serializable result of a car check: car details, document and image links, violations,
 * arrest flag and ownership periods.
 */
package ru.solvanor.beeline_wallet.entities.carcheck

import java.io.Serializable

class CarCheckResult: Serializable {
    var car: CarInfo? = null
    var docLink: String? = null
    var imgLink: String? = null
    var violations: CarViolations? = null
    var arestExists: Boolean? = false
    var ownersPeriod: List<CarOwnershipPeriod> = listOf()
}
