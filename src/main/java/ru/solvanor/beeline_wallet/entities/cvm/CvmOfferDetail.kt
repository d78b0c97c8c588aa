/*
 * A name and value pair in an offer's details list.
 */
package ru.solvanor.beeline_wallet.entities.cvm

import java.io.Serializable

data class CvmOfferDetail(
    val name: String,
    val value: String,
) : Serializable
