/*
 * Holds a car's list of fines, which is empty by default.
 */
package ru.solvanor.beeline_wallet.entities.carcheck

import java.io.Serializable

class CarViolations: Serializable {
    var protocols: List<CarFine> = listOf()
}
