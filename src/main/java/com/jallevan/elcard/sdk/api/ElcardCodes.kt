/*
 * Long codes passed as the first onResult argument: 0 for success, 100 for cancelled, -20 for an
 * SDK error.
 */
package com.jallevan.elcard.sdk.api

import androidx.annotation.Keep

/**
 * Коды возвратов для API
 */
@Keep
object ElcardCodes {
    const val ERROR_OK = 0L
    const val ERROR_CANCELLED = 100L
    const val ERROR_RUNTIME_SDK = -20L
}
