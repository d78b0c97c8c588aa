/*
 * Holds a random 16-byte AES key wrapped by an RSA key pair that lives in the Android keystore.
 * createKeyIfNeeded must run first. It loads the keystore, and only when the alias is absent does
 * it generate the pair, make a fresh secret, encrypt it with the public key and store it
 * Base64-encoded in private shared preferences. getSecretKey follows the reverse path: it reads
 * that string, decodes it, decrypts it with the private key and returns it as an AES
 * SecretKeySpec. The keystore instance is shared state, and its entries can be read only after
 * load has run.
 */
package ru.solvanor.beeline_wallet.utils.crypto

import android.content.Context
import android.security.KeyPairGeneratorSpec
import android.util.Base64

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Calendar

import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.spec.SecretKeySpec
import javax.security.auth.x500.X500Principal

class PreMarshmallowCryptoClient : CryptoClient {

    companion object {
        private const val AndroidKeyStore = "AndroidKeyStore"
        private const val KEY_ALIAS = "BalKgSecretKey"
        private const val ALGORITHM = "AES"
        private const val RSA_MODE = "RSA/ECB/PKCS1Padding"
        private const val SHARED_PREFERENCE_NAME = "SecretKeysPrefs"
        private const val PREF_ENCRYPTED_KEY = "encryptedKey"
    }

    /**
     * Obtained at construction but loaded only in createKeyIfNeeded, so that method has to be
     * called on this instance before getSecretKey reads an entry.
     */
    private val keyStore = KeyStore.getInstance(AndroidKeyStore)

    /**
     * Decrypts the wrapped key with the keystore private key under PKCS#1 v1.5 padding. It reads
     * the cipher stream byte by byte until read returns -1, then copies the collected bytes into
     * an array, so a wrapped 16-byte secret comes back as 16 bytes.
     */
    private fun rsaDecrypt(encrypted: ByteArray) : ByteArray {
        val privateKeyEntry = keyStore.getEntry(KEY_ALIAS, null) as KeyStore.PrivateKeyEntry
        // The AndroidOpenSSL provider is requested by name, and getInstance throws
        // NoSuchProviderException if it is not installed.
        val output = Cipher.getInstance(RSA_MODE, "AndroidOpenSSL")
        output.init(Cipher.DECRYPT_MODE, privateKeyEntry.privateKey)
        val cipherInputStream = CipherInputStream(
                ByteArrayInputStream(encrypted), output)
        val values = ArrayList<Byte>()
        var nextByte: Int

        while (true) {
            nextByte = cipherInputStream.read()
            if (nextByte == -1) break
            values.add(nextByte.toByte())
        }

        val bytes = ByteArray(values.size)
        for (i in bytes.indices)
            bytes[i] = values[i]
        return bytes

    }

    /**
     * Wraps the secret with the public key from the alias certificate. With PKCS#1 padding, the
     * output is as long as the key modulus whatever the input size.
     */
    private fun rsaEncrypt(secret: ByteArray) : ByteArray {
        val privateKeyEntry = keyStore.getEntry(KEY_ALIAS, null) as KeyStore.PrivateKeyEntry
        // Encrypt the secret
        val inputCipher = Cipher.getInstance(RSA_MODE, "AndroidOpenSSL")
        inputCipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.certificate.publicKey)

        val outputStream = ByteArrayOutputStream()
        val cipherOutputStream = CipherOutputStream(outputStream, inputCipher)
        cipherOutputStream.write(secret)
        // Closing the stream runs doFinal, so the ciphertext is in outputStream only after this
        // call.
        cipherOutputStream.close()

        return outputStream.toByteArray()
    }

    override fun createKeyIfNeeded(context: Context) {
        with(keyStore) {
            load(null)
            // This return leaves createKeyIfNeeded, not just the inline with block, so an existing
            // pair and its wrapped key are kept unchanged.
            if (containsAlias(KEY_ALIAS)) return
        }

        val startDate = Calendar.getInstance()
        val expiryDate = Calendar.getInstance()
        // The self-signed certificate is valid from now for 30 years: created in year N, it
        // expires in year N+30.
        expiryDate.add(Calendar.YEAR, 30)
        KeyPairGeneratorSpec.Builder(context)
                .setAlias(KEY_ALIAS)
                // The subject used for the self-signed certificate of the generated pair
                .setSubject(X500Principal("CN=$KEY_ALIAS"))
                // The serial number used for the self-signed certificate of the generated pair
                .setSerialNumber(BigInteger.TEN)
                // Date range of validity for the generated pair
                .setStartDate(startDate.time)
                .setEndDate(expiryDate.time)
                .build().let { parameterSpec ->
                    KeyPairGenerator.getInstance("RSA", AndroidKeyStore).apply {
                        initialize(parameterSpec)
                        // generateKeyPair stores the pair under KEY_ALIAS in the keystore; the
                        // returned pair object is not kept.
                        generateKeyPair()
                    }
                }

        val sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
        // A stored wrapped key would no longer unwrap with the newly generated private key, so it
        // is dropped and a new one is wrapped.
        sharedPreferences.edit().remove(PREF_ENCRYPTED_KEY).commit()
        if (sharedPreferences.getString(PREF_ENCRYPTED_KEY, null) == null) {
            val random = SecureRandom()
            // 16 random bytes give a 128-bit AES key.
            val secret = ByteArray(16)
            random.nextBytes(secret)

            val encrypted = rsaEncrypt(secret)
            sharedPreferences.edit()
                    .putString(PREF_ENCRYPTED_KEY, Base64.encodeToString(encrypted, Base64.DEFAULT))
                    .commit()
        }
    }

    /**
     * The transformation comes from the caller and is served by the BC provider; getSecretKey
     * supplies the key for init.
     */
    override fun getCipher(mode: String): Cipher = Cipher.getInstance(mode, "BC")

    override fun getSecretKey(context: Context): Key {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
        val encryptedKeyB64 = sharedPreferences.getString(PREF_ENCRYPTED_KEY, null)
        val encryptedKey = Base64.decode(encryptedKeyB64, Base64.DEFAULT)
        val key = rsaDecrypt(encryptedKey)
        return SecretKeySpec(key, ALGORITHM)
    }

}
