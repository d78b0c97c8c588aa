/*
 * SdkException subclass carrying a message and a fixed private error code.
 */
package com.jallevan.elcard.sdk.error

internal class CodedSdkException(message: String?) : SdkException(message) {

  private val errorCode = -20L
}
