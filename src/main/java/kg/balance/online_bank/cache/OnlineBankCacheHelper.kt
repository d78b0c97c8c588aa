/*
 * Reads and writes small pieces of app state in private SharedPreferences files: the chosen
 * language, the display theme, which loan application statuses the user has seen, and tokens
 * stored under keys the caller chooses. Every method opens its preferences file by name on each
 * call, so callers only need a Context. Writes use apply, so they are committed asynchronously. No
 * method here reads or writes the in-memory token and phoneNumber properties.
 */
package kg.balance.online_bank.cache

import android.content.Context

import kg.balance.online_bank.models.LoanApplication

object OnlineBankCacheHelper {

    val THEME_DEFAULT = "theme:default"

    val THEME_NIGHT = "theme:night"

    fun getSelectedLanguage(context: Context): String {
        val preferences = context.getSharedPreferences("Language", Context.MODE_PRIVATE)
        // Falls back to "ru" when no language is stored.
        return preferences.getString("current", "ru")!!
    }

    fun isApplicationStatuShown(context: Context, app: LoanApplication): Boolean {
        val preferences =
            context.getSharedPreferences("ApplicationStatus", Context.MODE_PRIVATE)
        // The key pairs the id with the status, so each status is tracked on its own and a new
        // status reads as not yet shown.
        return preferences.getBoolean(app.id.toString() + ":" + app.status, false)
    }

    fun isNightThemeEnabled(context: Context): Boolean {
        val preferences =
            context.getSharedPreferences("DisplaySettings", Context.MODE_PRIVATE)
        // Any other stored value, or none at all, means the default theme.
        return preferences.getString("theme", THEME_DEFAULT) == THEME_NIGHT
    }

    fun setApplicationStatuShown(context: Context, app: LoanApplication) {
        val preferences =
            context.getSharedPreferences("ApplicationStatus", Context.MODE_PRIVATE)
        preferences.edit().putBoolean(app.id.toString() + ":" + app.status, true).apply()
    }

    var token: String = ""
    var phoneNumber: String = ""

    fun getToken(context: Context, key: String): String? {
        val preferences =
            context.getSharedPreferences("OnlineBank.Token", Context.MODE_PRIVATE)
        // Returns an empty string, not null, when the key is absent.
        return preferences.getString(key, "")
    }

    fun setToken(token: String, key: String, context: Context) {
        val preferences =
            context.getSharedPreferences("OnlineBank.Token", Context.MODE_PRIVATE)
        val editor = preferences.edit()

        editor.putString(key, token)
        editor.apply()
    }
}
