/*
 * Reports whether the device has a connected active network, as seen through ConnectivityManager.
 */
package ru.solvanor.beeline_wallet.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo
        // No manager, or no active network, counts as unavailable.
        return info != null && info.isConnected
    }
}
