/*
 * Reads masks where '#' and '*' mark input slots and every other character is literal, and derives
 * from them a bracketed mask string, a key listener and a digits-only flag.
 */
package ru.solvanor.beeline_wallet.utils

import android.text.method.DigitsKeyListener
import android.text.method.KeyListener

object RequisiteMasksUtil {

    private fun chars(length: Int) = "_".repeat(length)

    private fun numbers(length: Int) = "0".repeat(length)

    // Literal parts become {...}, runs of '#' become [000...] and runs of '*' become [___...]
    fun convert(mask: String): String {
        // Example: "+7 (###) ***" becomes "{+7 (}###{) }***", then "{+7 (}[000]{) }[___]".
        return mask
                .replace("([^*#]+)".toRegex()) { "{${it.groupValues[0]}}" }
                .replace("(#+)".toRegex()) { "[${numbers(it.groupValues[0].length)}]" }
                .replace("(\\*+)".toRegex()) { "[${chars(it.groupValues[0].length)}]" }
    }

    fun getDigitsForMask(mask: String): KeyListener {
        var symbols = ""

        // Allowed keys are digits, space and each literal mask character, so "+7 (###)" adds "+7
        // ()".
        mask.forEach {
            if (it != '*' && it != '#') {
                symbols += it
            }
        }

        return DigitsKeyListener.getInstance("0123456789 $symbols")
    }

    /**
     * An empty mask gives false.
     */
    fun hasOnlyNumbers(mask: String) = mask.contains("#") && !mask.contains("*")

}
