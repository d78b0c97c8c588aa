/*
 * Mutable shared timestamps, each starting at the object's first access.
 */
package kg.balance.commons.logger

import java.util.Date

object Times {
    var openServiceTime: Date = Date()
    var smsRequestedTime: Date = Date()
}
