/*
 * Encrypts and decrypts strings with AES/CBC under a key from a CryptoClient chosen by SDK level,
 * and builds salted SHA-256 hex digests for comparing secrets. Encrypted text has the form Base64
 * IV, a colon, then Base64 ciphertext. decrypt splits on the first colon and falls back to the
 * fixed IV when there is no colon.
 */
package ru.solvanor.beeline_wallet.utils.crypto

import android.content.Context
import android.os.Build
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

object CryptUtil {

    private const val AES_MODE = "AES/CBC/PKCS7Padding"
    private const val FIXED_IV = "x#v-f9sA42#4*jv&"
    private const val IV_SEPARATOR = ":"
    private const val IV_SIZE = 16

    fun checkHash(text: String, salt: String, hash: String): Boolean {
        return (CryptUtil.hash(text, salt) == hash)

    }

    /**
     * The client is chosen once, on first use; below API 23 the pre-Marshmallow client is used.
     */
    private val cryptoClient: CryptoClient by lazy {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) PreMarshmallowCryptoClient() else ModernCryptoClient()
    }

    private val deviceIv = FIXED_IV.toByteArray()

    fun decrypt(context: Context, encrypted: String?): String {
        cryptoClient.createKeyIfNeeded(context)
        val cipher = cryptoClient.getCipher(AES_MODE)
        val secretKey = cryptoClient.getSecretKey(context)
        val value = encrypted ?: ""
        val separatorIndex = value.indexOf(IV_SEPARATOR)
        // Base64 output never contains a colon, so the first colon always marks the end of the IV
        // part.
        val iv = if (separatorIndex >= 0) Base64.decode(value.substring(0, separatorIndex), 0) else deviceIv
        val body = if (separatorIndex >= 0) value.substring(separatorIndex + 1) else value
        cipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(iv))
        val decoded = cipher.doFinal(Base64.decode(body, 0))
        return String(decoded)
    }

    fun encrypt(context: Context, input: String?): String {
        cryptoClient.createKeyIfNeeded(context)
        val cipher = cryptoClient.getCipher(AES_MODE)
        val secretKey = cryptoClient.getSecretKey(context)
        // Each call gets a fresh random 16-byte IV, so encrypting the same text twice gives
        // different strings. The IV is written before the ciphertext so that decrypt can read it
        // back.
        val iv = ByteArray(IV_SIZE)
        SecureRandom().nextBytes(iv)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(iv))
        val encrypted: ByteArray = cipher.doFinal(input!!.toByteArray(Charsets.UTF_8))
        // The IV is encoded with NO_WRAP so that no line break comes before the separator.
        return Base64.encodeToString(iv, Base64.NO_WRAP) + IV_SEPARATOR + Base64.encodeToString(encrypted, 0)
    }

    fun hash(text: String, salt: String): String {
        val hash: ByteArray

        try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update((text + salt).toByteArray(Charsets.UTF_8))
            hash = digest.digest()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return text + salt
        }

        val hexString = StringBuilder()
        // Each byte becomes two lowercase hex digits: 0x0A gives "a", padded to "0a", and -1 is
        // masked to 255, giving "ff". A 32-byte digest therefore yields 64 characters.
        for (i in hash.indices) {
            val hex = Integer.toHexString(0xff and hash[i].toInt())
            if (hex.length == 1) hexString.append('0')
            hexString.append(hex)
        }
        return hexString.toString()


    }

}
