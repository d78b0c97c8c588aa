package ru.solvanor.beeline_wallet.utils

import java.util.regex.Pattern

object PhoneNumberUtil {
    /**
     * Accepts an optional leading "+" followed by digits, spaces, parentheses, dots and dashes. An
     * empty string does not match.
     */
    private val numberFormatRegex = Pattern.compile("\\+?[ )(0-9.-]+")

    fun isNumber(str: String): Boolean {
        return numberFormatRegex.matcher(str).matches()
    }

    fun toInternationalFormat(str: String): String {
        return if (isNumber(str)) {
            var s = str
                .replace(" ", "")
                .replace(")", "")
                .replace("(", "")
                .replace("-", "")
                .replace(".", "")
            // One leading "0" or "+" is dropped. For example, "0555 123 456" becomes "555123456",
            // which has 9 digits and gives "+996555123456".
            s = if (s.startsWith("0") || s.startsWith("+")) s.substring(1) else s
            when {
                // Any other length gives an empty string, as does input that fails isNumber. Dots
                // and dashes are removed before this length check.
                s.length == 12 -> {
                    "+$s"
                }
                s.length == 9 -> {
                    "+996$s"
                }
                else -> {
                    ""
                }
            }
        } else {
            ""
        }
    }

}
