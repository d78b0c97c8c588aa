/*
 * Holds the same address parts in an object that can be written with Java serialization.
 */
package ru.solvanor.beeline_wallet.entities.identification

import java.io.Serializable

/**
 * Only country is non-null. As a plain class, equality is by reference.
 */
class CompoundAddress(
    var country: String = "",
    var city: String? = null,
    var district: String? = null,
    var village: String? = null,
    var settlement: String? = null,
    var ato: String? = null,
    var street: String? = null,
    var house: String? = null,
    var apartment: String? = null
    ) : Serializable
