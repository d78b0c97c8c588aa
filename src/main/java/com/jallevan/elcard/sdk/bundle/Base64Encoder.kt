/*
 * Groups small helpers: a Base64 extension for byte arrays and stateless function objects that
 * normalise or check nullable strings, usable wherever a plain function type is expected.
 */
package com.jallevan.elcard.sdk.bundle

import android.util.Base64

internal object Base64Encoder {

  /**
   * NO_WRAP omits line breaks, so the text can be joined with dots into one token.
   */
  fun ByteArray.encodeBase64() =
    Base64.encodeToString(this, Base64.NO_WRAP)

  object Trimmer : (String?) -> String? {

    override fun invoke(candidate: String?) = candidate?.trim()
  }

  object NonNullCheck : (String?) -> String {

    override fun invoke(candidate: String?) = candidate ?: throw NullPointerException()
  }

  object NonEmptyFilter : (String?) -> Boolean {

    override fun invoke(candidate: String?) =
      !candidate.isNullOrEmpty()
  }

  object DecapitalizeFn : (Int, String) -> String {

    override fun invoke(remark: Int, candidate: String) =
      if (remark > 0)
        candidate.decapitalize()
      else
        candidate
  }
}
