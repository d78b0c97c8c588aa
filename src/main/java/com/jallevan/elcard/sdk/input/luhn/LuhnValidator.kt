package com.jallevan.elcard.sdk.input.luhn

private val DIGITS = 0..9
private val LENGTH_RANGE = 13..19

/**
 * Функция для проверки номера карты с помощью алгоритма Луна
 *
 * @return true если проверка пройдена
 */
fun String.isValid(): Boolean {
    // преобразование строки с номером PAN в список цифр
    val cardNumber: MutableList<Int> = ArrayList(this.length)
    for (i in this.indices)
    {
        // добавление очередной цифры
        cardNumber.add(Character.getNumericValue(this[i]))
    }
    // вычисление
    return checkLuhn(cardNumber)
}

/**
 * The length is checked before the digits, so a 12-character string fails even if it is all
 * digits.
 */
private fun checkLuhn(cardNumber: List<Int>): Boolean {
    // Character.getNumericValue gives -1 or values above 9 for non-digits, so the DIGITS check
    // below rejects letters and separators.
    if (cardNumber.size !in LENGTH_RANGE) return false

    // все ли являются цифрами
    if (cardNumber.any { it !in DIGITS }) return false

    // алгоритм проверки
    val checkSum = cardNumber
            // ввод с конца
            .asReversed()
            // ленивая обработка
            .asSequence()
            // преобразование коллекции цифр
            .mapIndexed { index, digit ->
                if (index % 2 != 0)
                {
                    // удвоение цифры
                    val c = digit * 2
                    // A doubled digit of 5 or more is two digits long; subtracting 9 sums them,
                    // for example 7*2=14 becomes 5.
                    if (digit < 5) c else c - 9
                }
                else
                    digit
            }
            // суммирование результаов
            .sum()

    // Every second digit from the right is doubled (odd index after reversal), so
    // "4539578763621486" passes with a sum that divides by 10.
    return (checkSum % 10) == 0
}
