/*
 * Receives a result code, a data Bundle and an optional failure cause.
 */
package com.jallevan.elcard.sdk.api

import android.os.Bundle
import androidx.annotation.Keep

@Keep
interface ElcardResultCallback {
    fun onResult(code: Long, data: Bundle, reason: Throwable?)
}
