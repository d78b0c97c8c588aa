package com.jallevan.elcard.sdk.crypto

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal object AesCipher {

  /**
   * Encrypts with AES in CBC mode with PKCS#5 padding under the given key and 16-byte IV; the IV
   * is not part of the output. Any failure yields null, as in RsaCipher.
   */
  fun ByteArray.encrypt(key: ByteArray, iv: ByteArray): ByteArray? =
    try {
      val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
      cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
      cipher.doFinal(this)
    } catch (e: Exception) {
      null
    }
}
