/*
 * A serializable map layer, identified by a numeric id and a name.
 */
package ru.solvanor.beeline_wallet.entities.balanceMaps

import java.io.Serializable

class BalanceMapLayer(
    val id: Int,
    val name: String
): Serializable
