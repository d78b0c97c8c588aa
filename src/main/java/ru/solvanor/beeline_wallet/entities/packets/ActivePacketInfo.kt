/*
 * Describes an active packet and turns its end time, stored as numeric parts, into display text.
 */
package ru.solvanor.beeline_wallet.entities.packets

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar

class ActivePacketInfo : Serializable {
    var packetType: Int = 0
        set
    var amount: Int = 0
        set
    var remaining: PacketCounter? = null
    var endDateTime: List<Int> = emptyList()
        set

    /**
     * Reads endDateTime as year, 1-based month, day, hour and minute, so month 1 becomes Calendar
     * index 0; fewer than five entries throws, and the current seconds are dropped by the pattern.
     */
    val expireDateStr: String
        get() {
            with (Calendar.getInstance()) {
                set(Calendar.YEAR, endDateTime[0])
                set(Calendar.MONTH, endDateTime[1] - 1)
                set(Calendar.DAY_OF_MONTH, endDateTime[2])
                set(Calendar.HOUR_OF_DAY, endDateTime[3])
                set(Calendar.MINUTE, endDateTime[4])

                val sdf = SimpleDateFormat("d MMMM yyyy, HH:mm")

                return sdf.format(this.time)
            }
        }
}
