/*
 * An offer's integer price paired with its period string.
 */
package ru.solvanor.beeline_wallet.entities.cvm

import java.io.Serializable

data class CvmOfferFee(
    val price: Int,
    val period: String,
) : Serializable
