/*
 * Holds QR payment details: the two sums have private setters, while the string fields are
 * read-only and default to empty.
 */
package ru.solvanor.beeline_wallet.entities.optima

import java.io.Serializable

class QROptima : Serializable {
    var comm_sum: Float = 0F
        private set
    var payment_sum: Float = 0F
        private set
    val qr_uuid: String = ""
    val image_uuid: String = ""
    val reciever_type: String = ""
    val reciever_name: String = ""
    val reciever_desc: String = ""
    val qr_desc: String = ""
    val account_id: String = ""
}
