/*
 * Serializable triple of region, district and village; as a data class, equality and hashCode
 * compare all three.
 */
package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

import ru.solvanor.beeline_wallet.entities.regions.District
import ru.solvanor.beeline_wallet.entities.regions.Region
import ru.solvanor.beeline_wallet.entities.regions.Village

data class Address(
    var region: Region,
    var district : District,
    var village: Village
) : Serializable
