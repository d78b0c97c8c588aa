package com.jallevan.elcard.sdk.input.filter

import android.text.InputFilter
import android.text.Spanned

/**
 * Фильтр, разрешающий только цифры и пробелы
 */
class DigitInputFilter : InputFilter {
    /**
     * @return null, если текст состоит из цифр и пробелов, или пустую строку,
     * если в нем встретился другой символ
     */
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        // вычисление корректности полученного сообщения
        for (i in start until end)
        {
            // без исходного текста ввод отклоняется
            if (source != null)
            {
                // Each character in start..end is checked on its own, so a pasted block is
                // rejected whole if any one character is neither a digit nor a space.
                val inputStr = source[i]
                // проверка символа
                if (!inputStr.isDigit() && !Character.isSpaceChar(inputStr))
                    // Returning an empty string drops the whole inserted chunk, not just the bad
                    // character.
                    return ""
            }
            else
                return ""
        }
        // непрерывная последовательность цифр
        return null
    }
}
