/*
 * Signs a string's bytes with HMAC-SHA256 under the given key, returning an empty array on
 * failure.
 */
package com.jallevan.elcard.sdk.crypto

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal object Hmac {

  fun String.sign(key: ByteArray) =
    try {
      val mac = Mac.getInstance("HmacSHA256")
      mac.init(SecretKeySpec(key, "HmacSHA256"))
      mac.doFinal(this.toByteArray())
    } catch (e: Exception) {
      ByteArray(0)
    }
}
