/*
 * Innermost mapped value; pos has no SerializedName, so Gson matches the JSON key by field name
 * and keeps it as text.
 */
package ru.solvanor.beeline_wallet.entities.yandex_places

data class Point(val pos: String)
