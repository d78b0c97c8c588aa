/*
 * Keys for the values in the Bundle passed to result callbacks; @Keep stops code shrinking from
 * removing the object.
 */
package com.jallevan.elcard.sdk.api

import androidx.annotation.Keep

@Keep
object Constants {

    // bundle results id

    const val BUNDLE_PARAM_CARD_UUID = "uuid"
    const val BUNDLE_PARAM_PAN = "pan"
    const val BUNDLE_PARAM_EXPIRY = "expiry"
    const val BUNDLE_PARAM_NAME = "name"
    const val BUNDLE_PARAM_TOKEN = "token"
    const val BUNDLE_PARAM_CLIENT_ID = "client_id"
    const val BUNDLE_PARAM_AMOUNT = "amount"
    const val BUNDLE_PARAM_STATE = "state"
    const val BUNDLE_PARAM_CREATED = "created"
    const val BUNDLE_PARAM_CARD_HMAC = "hmac"
    const val BUNDLE_PARAM_CONFIRMED = "confirmed"
    /**
     * ResultDispatcher stores card data under this key, the error text under MESSAGE and true
     * under CANCELLED.
     */
    const val BUNDLE_PARAM_CARD_DATA = "card_data"
    const val BUNDLE_PARAM_MESSAGE = "message"
    const val BUNDLE_PARAM_CANCELLED = "cancelled"

}
