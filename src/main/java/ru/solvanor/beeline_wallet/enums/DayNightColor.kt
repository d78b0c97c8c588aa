/*
 * Enumerates four color modes: default, inverted, always white and always black.
 */
package ru.solvanor.beeline_wallet.enums

enum class DayNightColor {
    DEFAULT,
    INVERTED,
    ALWAYS_WHITE,
    ALWAYS_BLACK
}
