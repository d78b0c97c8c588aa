package com.jallevan.elcard.sdk.input.watcher

import android.text.Editable

/**
 * Добавляет пробелы блоками по 4 цифры PAN
 */
class CardNumberWatcher : FormattingTextWatcher {

    private var lastText = ""

    override fun afterTextChanged(s: Editable) {
        // если строка ни менялась, то в цикл более не заходим
        val text = s.toString().trim()
        // Trimming lets the trailing space added by formatting count as unchanged on the recursive
        // callback.
        if (lastText == text) return
        // удаление пробелов и разбиение на блоки
        val plainText = text.replace(" ", "")
        // The lookbehind stops a space after a group of four at the very end, so "12345678"
        // becomes "1234 5678", not "1234 5678 ".
        val newText = "(\\d{4})(?<!\\d$)".toRegex().replace(plainText, "$1 ")
        // если вид не поменялся, то не надо новый альтернативный объект создавать
        if (newText == s.toString()) {
            lastText = newText
            return
        }
        // сохранение для дальнейшего шага
        lastText = newText
        // обратное присваивание
        s.replace(0, s.length, lastText)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
}
