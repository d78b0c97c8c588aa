/*
 * Collects water meter readings keyed by form field name and checks them against the cold and hot
 * meter counts.
 */
package ru.solvanor.beeline_wallet.features.vodokanal

import java.util.HashMap

class NewWaterReadings {
    var coldWaterMetersCount = 0
    var hotWaterMetersCount = 0
    var readings: MutableMap<String, String> = HashMap()

    fun isValid(): Boolean {
        var rez = true
        try {
            for (i in 1..coldWaterMetersCount) {
                val key = "preform[$i][h]"
                // Only an empty string fails the check. A missing key yields null, which is not
                // equal to "", so it passes.
                if (readings[key] == "") rez = false
            }
            if (hotWaterMetersCount > 0) {
                for (i in 1..hotWaterMetersCount) {
                    val key = "preform[$i][g]"
                    if (readings[key] == "") rez = false
                }
            }
        } catch (error: NullPointerException) {
            rez = false
        }
        return rez
    }

    fun put(key: String, value: String) {
        readings[key] = value
    }
}
