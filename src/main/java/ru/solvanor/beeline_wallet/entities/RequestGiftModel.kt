package ru.solvanor.beeline_wallet.entities

/**
 * Gift request payload whose fields are all private, so they are set only through the constructor.
 */
data class RequestGiftModel(
        private val receipt: String,
        private val payment_method: String,
        private val phone: String,
        private val amount: Int,
        private val service_id: Int
)
