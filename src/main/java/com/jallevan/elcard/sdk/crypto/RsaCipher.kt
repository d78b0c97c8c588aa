/*
 * Encrypts a byte array with an RSA public key given as X.509 DER bytes. It uses OAEP with SHA-256
 * for both the digest and MGF1. Any failure, such as a malformed key, gives null instead of an
 * exception.
 */
package com.jallevan.elcard.sdk.crypto

import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

internal object RsaCipher {

  fun ByteArray.encrypt(key: ByteArray): ByteArray? =
    try {
      val cipher = Cipher.getInstance("RSA/ECB/OAEPwithSHA-256andMGF1Padding")
      val publicKey = KeyFactory.getInstance("RSA")
        .generatePublic(X509EncodedKeySpec(key))
      cipher.init(Cipher.ENCRYPT_MODE,
        publicKey as RSAPublicKey, OAEPParameterSpec(
          "SHA-256",
          "MGF1",
          MGF1ParameterSpec("SHA-256"),
          PSource.PSpecified.DEFAULT))
      cipher.doFinal(this)
    } catch (e: Exception) {
      null
    }
}
