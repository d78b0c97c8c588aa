/*
 * One account limit: its type, period, amount, usage and what remains available.
 */
package ru.solvanor.beeline_wallet.entities.user

class AccountLimit(val type: LimitType, val period: LimitPeriod, val amount: Double, val usage: Double, val available: Double)
