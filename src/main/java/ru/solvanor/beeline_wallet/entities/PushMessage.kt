package ru.solvanor.beeline_wallet.entities

import java.io.Serializable
import java.util.Date

/**
 * Serializable push message with optional title and text; viewed starts false.
 */
class PushMessage(val title: String?, val text: String?, val datetime: Date) : Serializable {
    var viewed: Boolean = false
}
