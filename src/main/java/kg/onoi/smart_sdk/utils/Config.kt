package kg.onoi.smart_sdk.utils

import android.content.Context
import androidx.fragment.app.FragmentManager

/**
 * What the host app gives SmartID.setup: its context, the SDK's two hosts with the API key and
 * app name, and the language of the SDK's screens.
 */
data class Config(
    val context: Context,
    val fragmentManager: FragmentManager?,
    val appName: String,
    val regHost: String,
    val authHost: String,
    val apiKey: String,
    val language: String,
    val isTakePicture: Boolean
)
