/*
 * Open base exception that subclasses build with or without a message.
 */
package com.jallevan.elcard.sdk.error

internal open class SdkException : Exception {

  constructor() : super()
  constructor(message: String?) : super(message)
}
