/*
 * Serializable loyalty card with a type, a barcode and a format that defaults to empty.
 */
package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

class LoyalCard(var type: String, var barcode: String, var format: String? = "") : Serializable
