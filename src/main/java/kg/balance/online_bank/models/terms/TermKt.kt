/*
 * Int extensions building Term variants; only days() also sets minimalSum.
 */
@file:JvmName("TermKt")

package kg.balance.online_bank.models.terms

fun Int.days(minimalSum: Int = 0) = Term.Days(this).apply { this.minimalSum = minimalSum }
fun Int.months() = Term.Months(this)
fun Int.years() = Term.Years(this)
