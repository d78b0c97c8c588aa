/*
 * Serializable, immutable record of a subscription type's id, name and code.
 */
package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

class SubscribeType(
    val id: String,
    val name: String,
    val code: String
) : Serializable
