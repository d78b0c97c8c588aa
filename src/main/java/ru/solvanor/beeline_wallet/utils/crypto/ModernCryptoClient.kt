/*
 * Supplies an AES key for CBC with PKCS7 padding, kept in the Android Keystore under a fixed alias
 * and created on first use. createKeyIfNeeded must run before getSecretKey, which only loads the
 * existing entry.
 */
package ru.solvanor.beeline_wallet.utils.crypto

import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.annotation.RequiresApi
import java.security.Key
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator

@RequiresApi(Build.VERSION_CODES.M)
class ModernCryptoClient : CryptoClient {

    private val AndroidKeyStore = "AndroidKeyStore"
    private val KEY_ALIAS = "BalKgSecretKey"
    private val ALGORITHM = KeyProperties.KEY_ALGORITHM_AES

    override fun createKeyIfNeeded(context: Context) {
        val keyStore = KeyStore.getInstance(AndroidKeyStore)
        // The AndroidKeyStore provider needs load(null) before any alias lookup.
        keyStore.load(null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                val keyGenerator = KeyGenerator.getInstance(ALGORITHM, AndroidKeyStore)
                keyGenerator.init(
                    KeyGenParameterSpec.Builder(
                        KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                    )
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .setRandomizedEncryptionRequired(false)
                        .build()
                )
                keyGenerator.generateKey()
            }
        }
    }

    override fun getCipher(mode: String): Cipher {
        return Cipher.getInstance(mode)
    }

    override fun getSecretKey(context: Context): Key {
        val keyStore = KeyStore.getInstance(AndroidKeyStore)
        keyStore.load(null)
        // Keystore entries here have no password, so null is passed.
        return keyStore.getKey(KEY_ALIAS, null)
    }

}
