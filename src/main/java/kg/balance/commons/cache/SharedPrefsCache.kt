/*
 * Reads and writes strings in the private "Commons.SharedData" preferences file.
 */
package kg.balance.commons.cache

import android.content.Context

object SharedPrefsCache {

    /**
     * A missing key gives an empty string, not null.
     */
    fun getSharedValue(context: Context, key: String?): String? {
        return context.getSharedPreferences("Commons.SharedData", Context.MODE_PRIVATE)
            .getString(key, "")
    }

    fun saveSharedValue(context: Context, key: String?, value: String?) {
        val editor =
            context.getSharedPreferences("Commons.SharedData", Context.MODE_PRIVATE).edit()
        editor.putString(key, value)
        // apply updates memory at once and writes to disk asynchronously.
        editor.apply()
    }
}
