package ru.solvanor.beeline_wallet.entities

/**
 * Payload of a payment: the bill (receipt number) on success; otherwise the server's message
 * (ErrorData) and the failing field (e.g. "smsCode").
 */
class PaymentResponse : ErrorData() {
    var bill: String = ""
    var field: String = ""
}
