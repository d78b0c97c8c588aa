/*
 * Abstracts where the AES key and cipher come from, so that CryptUtil works at every SDK level.
 */
package ru.solvanor.beeline_wallet.utils.crypto

import android.content.Context
import java.security.Key
import javax.crypto.Cipher

interface CryptoClient {

    fun createKeyIfNeeded(context: Context)

    fun getCipher(mode: String): Cipher

    fun getSecretKey(context: Context): Key

}
