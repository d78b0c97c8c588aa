/*
 * Packs card details into a dot-separated token. The JSON card fields are AES-encrypted under a
 * fresh random key and IV, that key and IV are RSA-encrypted with an embedded public key, and an
 * HMAC-SHA256 over both parts is appended. buildJson supplies the plaintext, while
 * buildEncryptedCredentials runs every step and returns an empty string if any step throws.
 */
package com.jallevan.elcard.sdk.credentials

import android.util.Base64
import com.jallevan.elcard.sdk.bundle.Base64Encoder.encodeBase64
import com.jallevan.elcard.sdk.crypto.AesCipher.encrypt
import com.jallevan.elcard.sdk.crypto.Hmac.sign
import com.jallevan.elcard.sdk.crypto.RsaCipher.encrypt
import org.json.JSONObject
import java.security.SecureRandom
import javax.crypto.KeyGenerator

/**
 * Helper class to produce encrypted card credentials
 * signed with HMAC-SHA256
 */

internal class CredentialsBuilder(

  private val card: String,
  private val cardName: String,
  private val expiry: String,
  private val cvv: String,
  private val app: String,
) {
  private fun buildJson(): String =
    JSONObject().apply {
      put("card", card)
      put("card_name", cardName)
      put("expiry", expiry)
      put("cvv", cvv)
      put("app", app)
    }.toString()

  /**
   * Each call draws a fresh 256-bit key and 16-byte IV, so equal fields still give different
   * tokens.
   */
  fun buildEncryptedCredentials(): String =
    try {
      //generates credentials body, 256 bit key and 16 bytes iv

      val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()

      val iv = SecureRandom().run {
        ByteArray(16).apply { nextBytes(this) }
      }

      val publicKey = Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAo22B4akztXxi1JXIUyZXFiZh0198UB1En+oiPl6czpbQRlJRgmehieoNtVptcwDM/BCniq0iCDCOrddta8Q/jDz84SlMDLgALBqHbqHxae13N36q8RTMal9qj2SZ+VDZZIKK1gOYPSxof8cdMItDT5dO5ExUxcJbfa2YZwYYNsaUGOqRtCx5Hg3JdP75/y1TsElENWGwaciGDu2H5qNjsai+F53jY1lilBbTNwqPgAQMRwqDODzeoHme49IKbMt3nHpGPpBW5Vf+MOh/8SMavpwVTo5X3y4pmnaAi0IaxNv6kWQXs6iYz8eVANheZTT3xLQv+dTfwwMuEhCoWsXILwIDAQAB", Base64.DEFAULT)
        ?: byteArrayOf()
      if (publicKey == null) {
        throw RuntimeException("Empty public key")
      }

      val credentialsBody = CredentialsBody(
        key = key.encoded.encodeBase64(),
        iv = iv.encodeBase64(),
      )

      // Key and IV go as Base64 JSON, so the RSA part alone lets a private-key holder recover
      // both.
      val encryptedKeyData =
        JSONObject().apply {
          put("key", credentialsBody.key)
          put("iv", credentialsBody.iv)
        }.toString().toByteArray().encrypt(publicKey)
          ?.encodeBase64()

      if (encryptedKeyData == null) {
        throw RuntimeException("Empty credentials data")
      }

      val encryptedCardData =
        buildJson().toByteArray().encrypt(key.encoded, iv)

      if (encryptedCardData == null) {
        throw RuntimeException("Empty card data")
      }

      // The IV leads the card ciphertext, so the first 16 decoded bytes of this part are the IV.
      val info = (iv + encryptedCardData).encodeBase64()
      val head = "$info.$encryptedKeyData"
      val secret = "YOUR_HMAC_SECRET"

      // The MAC covers the head text, dot included, so changing either part changes the signature.
      val sighn = head.sign(secret.toByteArray()).encodeBase64()

      "$head.$sighn"
    } catch (exx: Exception) {
      ""
    }
}
