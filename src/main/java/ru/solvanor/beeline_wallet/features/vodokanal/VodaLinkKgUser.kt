/*
 * Serializable holder for a customer's profile, meter counts and last readings; the readings are
 * added one key at a time through putLastReadings.
 */
package ru.solvanor.beeline_wallet.features.vodokanal

import java.io.Serializable
import java.util.HashMap

class VodaLinkKgUser : Serializable {
    var name: String? = null
    var address: String? = null
    var prepayment: String? = null
    var id: String? = null
    var lastReadingsDate: String? = null
    var coldWaterMetersCount = 0
    var hotWaterMetersCount = 0
    var lastWaterReadings: MutableMap<String, String> = HashMap()

    fun putLastReadings(key: String, value: String) {
        lastWaterReadings[key] = value
    }
}
