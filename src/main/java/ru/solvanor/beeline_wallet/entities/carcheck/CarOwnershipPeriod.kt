/*
 * A period of ownership given as from and to date strings.
 */
package ru.solvanor.beeline_wallet.entities.carcheck

import java.io.Serializable

class CarOwnershipPeriod(
    val dateFrom: String,
    val dateTo: String
): Serializable
