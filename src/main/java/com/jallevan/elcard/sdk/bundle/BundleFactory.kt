package com.jallevan.elcard.sdk.bundle

import android.os.Bundle

internal object BundleFactory {

  /**
   * Puts each pair into a new Bundle under its key; values of a type a Bundle can't hold are
   * stored as their string form.
   */
  fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle =
    Bundle(pairs.size).apply {
      for ((key, value) in pairs) {
        when (value) {
          null -> putString(key, null)
          is String -> putString(key, value)
          is Boolean -> putBoolean(key, value)
          is Int -> putInt(key, value)
          is Long -> putLong(key, value)
          is Double -> putDouble(key, value)
          is Float -> putFloat(key, value)
          is java.io.Serializable -> putSerializable(key, value)
          is android.os.Parcelable -> putParcelable(key, value)
          else -> putString(key, value.toString())
        }
      }
    }

  fun create(pair: Pair<String, Any?>): Bundle = bundleOf(pair)
}
