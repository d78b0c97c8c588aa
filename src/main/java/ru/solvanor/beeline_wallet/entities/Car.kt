/*
 * Serializable car made of name, pin and number that converts to and from SavedCar, whose tin
 * field maps to pin; equality and hashCode use all three fields.
 */
package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

import ru.solvanor.beeline_wallet.entities.carcheck.SavedCar

class Car : Serializable {
    var name: String
    var pin: String
    var number: String

    constructor(name: String, pin: String, number: String) {
        this.name = name
        this.pin = pin
        this.number = number
    }

    constructor(car: SavedCar) {
        name = car.name
        pin = car.tin
        number = car.number
    }

    /**
     * Builds a SavedCar with 0 as its first argument and carries name, pin and number over
     * unchanged.
     */
    fun convert(): SavedCar {
        return SavedCar(0, name, pin, number)
    }

    /**
     * Compares by value; hashCode uses the same fields.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Car) {
            return name == other.name && pin == other.pin && number == other.number
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + pin.hashCode()
        result = 31 * result + number.hashCode()
        return result
    }
}
