package com.jallevan.elcard.sdk.input.watcher

import android.text.Editable

/**
 * Форматирование суммы
 */
class AmountFormatWatcher : FormattingTextWatcher {

    private var lastText = ""

    override fun afterTextChanged(s: Editable) {
        var text = s.toString()
        // если строка не менялась
        if (text == lastText)
        {
            return
        }
        // lastText is saved before the rewrite, so the nested afterTextChanged caused by s.replace
        // still runs the rules once more on the new text.
        lastText = text

        // если первым символом является точка
        if (text.matches("^\\.".toRegex()))
            // matches() needs the whole string to match, so this only fires when the text is
            // exactly ".", giving "0.".
            text = "0$text"
        // если первым символом является 00
        if (text.matches("^00".toRegex()))
            // This also only fires for the exact text "00", which becomes "0".
            text = "^00".toRegex().replace(text, "0")
        // если для цены введено больше двух знаков после запятой
        val textResult = if (text.contains("\\.\\d{3}$".toRegex()))
            // Only one trailing character is dropped, so "1.234" becomes "1.23" for a single
            // keystroke past two decimals.
            text.dropLast(1)
        else
            text

        // обратное присваивание
        s.replace(0, s.length, textResult)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
}
