/*
 * Serializable pairing of a name with a map from strings to integers.
 */
package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

class ServiceCode(
    val name: String,
    val details: Map<String, Int>
) : Serializable
