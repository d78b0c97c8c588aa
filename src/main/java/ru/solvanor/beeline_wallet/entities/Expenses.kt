/*
 * Serializable spending amount for one category, with an optional color string.
 */
package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

class Expenses(val categoryId: Int, val categoryName: String, val amount: Double, val color: String?) : Serializable
