/*
 * Computes transport tax as volume times an age-based rate from TransportCode, rounded up.
 */
package ru.solvanor.beeline_wallet.plugins.taxes

import java.util.Calendar
import kotlin.math.ceil

class TransportTaxCalculator {

    var currentYear = Calendar.getInstance().get(Calendar.YEAR)

    private fun getTaxRate(lifetime: Int, code: TransportCode): Double {
        return when (lifetime) {
            in Int.MIN_VALUE..4 -> code.rateLessThan5Years
            in 5..9 -> code.rateFrom5To10Years
            in 10..14 -> code.rateFrom10To15Years
            else -> code.rateOver15Years
        }
    }

    /**
     * Example: year two below currentYear, volume 1600, _001 gives rate 0.9 and 1440.0; future
     * years fall into the first bracket.
     */
    fun calc(year: Int, volume: Int, code: TransportCode): Double {
        val rate = getTaxRate(currentYear - year, code)
        return ceil(volume * rate)
    }
}
