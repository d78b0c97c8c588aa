package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

/**
 * Immutable serializable pie-chart slice: category id and name, amount and colour string.
 */
class PieChartModel(val categoryId: Int, val categoryName: String, val amount: Double, val color: String) : Serializable
