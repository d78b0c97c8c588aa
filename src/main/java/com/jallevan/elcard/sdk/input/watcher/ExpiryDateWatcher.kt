package com.jallevan.elcard.sdk.input.watcher

import android.text.Editable

/**
 * Проверка правильности ввода срока действия
 */
class ExpiryDateWatcher : FormattingTextWatcher {

    private var lastText: String? = null

    /**
     * Вставка разделителя между месяцем и годом
     */
    private fun insertSlash(s: String): String {
        // добавление разделителя, если присутствует год
        return if (s.length > 2)
            // "1225" becomes "12 / 25"; the separator takes three characters, so a full date is 7
            // characters long.
            s.substring(0, 2) + " / " + s.substring(2, s.length)
        else
            s
    }

    override fun afterTextChanged(s: Editable) {
        val text = s.toString()
        // если строка ни менялась
        if (text == lastText)
            return
        // Storing the unformatted text means the callback from s.replace is not stopped here
        // unless the formatted text equals it.
        lastText = text

        // All non-digits, including an earlier separator, are removed, so formatting always starts
        // again from bare digits.
        val builder = StringBuilder()
        // по всем буквам
        for (c in text)
            // можно докинуть только если это сифра
            if (c.isDigit()) builder.append(c)

        var digitsStr = builder.toString()
        val length = digitsStr.length

        // Empty input skips the month rules and clears the field.
        if(length > 0)
        // обработка первой цифры
        when(digitsStr[0]) {
            '1' -> if (length > 1) {
                // если месяц начинается с 1, то полсед.цифра может быть 0, 1 или 2
                when (digitsStr[1]) {
                    '0', '1', '2' -> digitsStr = insertSlash(digitsStr)
                    else -> {
                        // обрезание строки для того, чтобы не вбивали больше 12
                        digitsStr = digitsStr.substring(0, 1)
                    }
                }
            }
            '0' -> {
                // особый случай, 00 нельзя
                if(length > 1)
                    // "00" is cut back to "0", so month zero cannot be entered.
                    if(digitsStr[1] == '0')
                        digitsStr = digitsStr.substring(0, 1)
                // A single "0" is left as it is, because insertSlash does nothing with two
                // characters or fewer.
                digitsStr = insertSlash(digitsStr)
            }
            // если 2 и больше - это нормально
            else -> {
                // если однозначное значение, то надо добить ноль
                digitsStr = if(length == 1)
                    "0$digitsStr"
                else
                    ""
            }
        }

        // A first digit from 2 to 9 becomes "0" plus that digit, for example "5" becomes "05". A
        // first digit from 2 to 9 followed by more digits clears the field.
        s.replace(0, s.length, digitsStr)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
}
