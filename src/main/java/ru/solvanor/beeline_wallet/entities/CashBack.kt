/*
 * Serializable cashback amount with an optional accrual date kept as text.
 */
package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

class CashBack(val cashbackAmount: Double, val cashbackAccrualDate: String?) : Serializable
