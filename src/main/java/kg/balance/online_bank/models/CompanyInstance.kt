/*
 * Catalogues the supported lending companies as enum constants, each carrying a numeric code,
 * icon, optional service code, loan limit and product flags, and provides lookup tables keyed by
 * constant. A numeric code is turned into a constant with getByCode. That constant then selects
 * the offered loan sums, loan terms and CreditCalculator through when expressions. No state is
 * kept between calls, and a new calculator is built on each request.
 */
package kg.balance.online_bank.models

import androidx.annotation.DrawableRes
import kg.balance.online_bank.R
import kg.balance.online_bank.calculators.commisions.AbnCreditCalculator
import kg.balance.online_bank.calculators.commisions.CreditCalculator
import kg.balance.online_bank.calculators.commisions.DoscredoCreditCalculator
import kg.balance.online_bank.calculators.commisions.EmptyCreditCalculator
import kg.balance.online_bank.calculators.commisions.FinkaCreditCalculator
import kg.balance.online_bank.calculators.commisions.IncomCreditCalculator
import kg.balance.online_bank.calculators.commisions.OxusCreditCalculator
import kg.balance.online_bank.calculators.commisions.PMFKCreditCalculator
import kg.balance.online_bank.models.terms.Term
import kg.balance.online_bank.models.terms.days
import kg.balance.online_bank.models.terms.months

/**
 * Only OKSUS is postpaid, only PMFK has requiredDocsCheck, only ABN skips the income statement,
 * and serviceCode is null for UNKNOWN, FINKA and OKSUS. For every constant, maxAmount equals the
 * largest entry getAvailableSums returns for it (for example 30000 for INCOM and 15000 for FINKA),
 * so the two must be changed together.
 */
enum class CompanyInstance(val code: Int, @DrawableRes val icon: Int, val serviceCode: String?, val creditLine: Boolean, val maxAmount: Int, val needIncomeStatement: Boolean, val postpaid: Boolean, val requiredDocsCheck: Boolean) {
    /**
     * UNKNOWN is what getByCode returns when nothing matches; its code of -1 and maxAmount of 0 go
     * with empty sum and term lists and an EmptyCreditCalculator.
     */
    UNKNOWN(-1, R.drawable.ic_company, null, false, 0, true, false, false),
    INCOM(2, R.drawable.ic_incom, "mfk_incom", true, 30000, true, false, false),
    FINKA(1, R.drawable.ic_finca, null, false, 15000, true, false, false),
    ABN(3, R.drawable.ic_abn, "mkk_abn", true, 10000, false, false, false),
    OKSUS(15, R.drawable.ic_oxus, null, true, 10000, true, true, false),
    DOSCREDO(14, R.drawable.ic_dcb, "doscredo_credit", true, 10000, true, false, false),
    PMFK(0, R.drawable.ic_pmfk, "first_mfk", true, 15000, true, false, true);

    companion object {
        /**
         * Each when in this companion names every constant and has no else branch, so adding a
         * constant will not compile until every lookup gains a branch for it.
         */
        fun getAvailableSums(instance: CompanyInstance): List<Int> {
            return when (instance) {
                UNKNOWN -> listOf()

                PMFK -> listOf(
                    1_000,
                    2_000,
                    3_000,
                    4_000,
                    5_000,
                    6_000,
                    7_000,
                    8_000,
                    9_000,
                    10_000,
                    11_000,
                    12_000,
                    13_000,
                    14_000,
                    15_000,
                )

                // Maps 1..15 to 1_000 through 15_000 in steps of 1_000: 1 becomes 1000 and 15
                // becomes 15000, the same values PMFK lists by hand.
                FINKA -> (1..15).map { it * 1000 }

                // ABN is the only company whose smallest sum is below 1_000, starting at 500.
                ABN -> listOf(
                    500,
                    1000,
                    2000,
                    3000,
                    4000,
                    5000,
                    6000,
                    7000,
                    8000,
                    9000,
                    10000,
                )

                OKSUS -> listOf(
                    5_000,
                    6_000,
                    7_000,
                    8_000,
                    9_000,
                    10_000,
                )

                // DOSCREDO offers one fixed sum here, unlike the 1_000 to 10_000 range returned by
                // getAvailableSumsForDos.
                DOSCREDO -> listOf(
                    10_000,
                )

                INCOM -> listOf(
                    5_000,
                    10_000,
                    15_000,
                    20_000,
                    25_000,
                    30_000,
                )
            }
        }

        /**
         * Returns the same list as getAvailableSums for every constant, so a change in one must be
         * mirrored here to keep them equal.
         */
        fun getAvailableSumsForCreditLine(instance: CompanyInstance): List<Int> {
            return when (instance) {
                UNKNOWN -> listOf()

                PMFK -> listOf(
                    1_000,
                    2_000,
                    3_000,
                    4_000,
                    5_000,
                    6_000,
                    7_000,
                    8_000,
                    9_000,
                    10_000,
                    11_000,
                    12_000,
                    13_000,
                    14_000,
                    15_000,
                )

                FINKA -> (1..15).map { it * 1000 }

                ABN -> listOf(
                    500,
                    1000,
                    2000,
                    3000,
                    4000,
                    5000,
                    6000,
                    7000,
                    8000,
                    9000,
                    10000,
                )

                OKSUS -> listOf(
                    5_000,
                    6_000,
                    7_000,
                    8_000,
                    9_000,
                    10_000,
                )

                DOSCREDO -> listOf(
                    10_000,
                )

                INCOM -> listOf(
                    5_000,
                    10_000,
                    15_000,
                    20_000,
                    25_000,
                    30_000,
                )
            }
        }

        /**
         * Takes no instance and always returns 1_000 to 10_000 in steps of 1_000, independent of
         * the DOSCREDO branches.
         */
        fun getAvailableSumsForDos() = listOf<Int>(
            1_000,
            2_000,
            3_000,
            4_000,
            5_000,
            6_000,
            7_000,
            8_000,
            9_000,
            10_000,
        )

        /**
         * Terms come from the days and months extensions on Int; the PMFK term and ABN's 45- and
         * 60-day terms pass an extra Int argument, while the others call them with none.
         */
        fun getAvailableTerms(instance: CompanyInstance): List<Term> {
            return when (instance) {
                UNKNOWN -> listOf()

                PMFK -> listOf(
                    60.days(1000),
                )

                INCOM -> listOf(
                    15.days(),
                    30.days(),
                    60.days(),
                )

                // Produces twelve terms, from 1.months() up to 12.months().
                FINKA -> (1..12).map { it.months() }

                ABN -> listOf(
                    7.days(),
                    15.days(),
                    30.days(),
                    45.days(2000),
                    60.days(2000),
                )

                OKSUS -> listOf(
                    1.months(),
                    2.months(),
                    3.months(),
                )

                DOSCREDO -> listOf(
                    1.months(),
                )
            }
        }

        /**
         * Matches getAvailableTerms for every constant, including the extra arguments on the PMFK
         * and ABN day terms.
         */
        fun getAvailableTermsForCreditLine(instance: CompanyInstance): List<Term> {
            return when (instance) {
                UNKNOWN -> listOf()

                PMFK -> listOf(
                    60.days(1000),
                )

                INCOM -> listOf(
                    15.days(),
                    30.days(),
                    60.days(),
                )

                FINKA -> (1..12).map { it.months() }

                ABN -> listOf(
                    7.days(),
                    15.days(),
                    30.days(),
                    45.days(2000),
                    60.days(2000),
                )

                OKSUS -> listOf(
                    1.months(),
                    2.months(),
                    3.months(),
                )

                DOSCREDO -> listOf(
                    1.months(),
                )
            }
        }

        /**
         * Scans values() in declaration order and returns the first constant whose code matches.
         * For example, 14 gives DOSCREDO, and an unlisted code such as 7 falls through to UNKNOWN,
         * so the result is never null. Codes must stay unique, or a later constant sharing a code
         * becomes unreachable.
         */
        fun getByCode(code: Int): CompanyInstance {
            values().forEach {
                if (it.code == code) {
                    return it
                }
            }
            return UNKNOWN
        }

        /**
         * Constructs a new calculator on every call rather than reusing one; UNKNOWN gets an
         * EmptyCreditCalculator instead of failing.
         */
        fun getCalculator(instance: CompanyInstance): CreditCalculator {
            return when (instance) {
                UNKNOWN -> EmptyCreditCalculator()

                PMFK -> PMFKCreditCalculator()

                INCOM -> IncomCreditCalculator()

                FINKA -> FinkaCreditCalculator()

                ABN -> AbnCreditCalculator()

                OKSUS -> OxusCreditCalculator()

                DOSCREDO -> DoscredoCreditCalculator()
            }
        }
    }
}
