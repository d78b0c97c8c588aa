/*
 * Carries the Base64 AES key and IV before RSA encryption.
 */
package com.jallevan.elcard.sdk.credentials

data class CredentialsBody(
  val key: String,
  val iv: String,
)
