/*
 * Label with an id and a title; as a data class it compares by both values.
 */
package ru.solvanor.beeline_wallet.entities.nambafood

import java.io.Serializable

data class NambaFoodTag(
    var id: Int,
    var title: String
) : Serializable
