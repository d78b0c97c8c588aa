/*
 * Transliterates a string one character at a time through lookup tables picked by the character's
 * alphabet, then merges some letter pairs into single letters. The two public variants differ only
 * in which tables they use.
 */
package ru.solvanor.beeline_wallet.features.search

object SearcTranslitiration {
    fun symbolTransliteration(symbol: String): String {
        var txt = ""

        // Each character becomes a one-character string, and any character with no entry in the
        // chosen table is dropped from the output.
        symbol.split("").forEach {
            if (checkLocation(it) == "ky" || checkLocation(it) == "ru") {
                if (ruTrans[it] != null) {
                    txt += ruTrans[it]!!
                }

            } else {

                if (enTrans[it] != null) {
                    txt += enTrans[it]!!
                }
            }
        }

        return replaceT(txt)
    }

    fun symbolTransliteration2(symbol: String): String {
        var txt = ""

        symbol.split("").forEach {
            if (checkLocation(it) == "ky" || checkLocation(it) == "ru") {
                if (ruTrans2[it] != null) {
                    txt += ruTrans2[it]!!
                }

            } else {
                if (enTrans[it] != null) {
                    txt += enTrans2[it]!!
                }
            }
        }

        return replaceT(txt)
    }

    /**
     * Checks the ru alphabet before the en alphabet, and a symbol found in neither is treated as
     * "ru".
     */
    private fun checkLocation(symbol: String): String {
        ruAlphobet.forEach {
            if(it == symbol) {
                return "ru"
            }
        }
        enAlphobet.forEach {
            if(it == symbol) {
                return "en"
            }
        }
        return "ru"
    }

    /**
     * The replacements run in this order, and each one covers the whole string; for example,
     * "схема" becomes "шема".
     */
    private fun replaceT(text: String): String {
        var t = text

        t = t.replace("цх","ч")
        t = t.replace("сх","ш")
        t = t.replace("пх","ф")
        t = t.replace("зх","ж")
        t = t.replace("ее","и")
        t = t.replace("ay","i")

        return t
    }
}
