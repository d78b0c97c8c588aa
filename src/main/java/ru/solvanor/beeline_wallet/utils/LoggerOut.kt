/*
 * Ends the user's session: logs a Force_Log_Out event with the reason, or "Unknown" when the
 * reason is null. It then deletes the stored token, balance and PIN code, shows the expired-token
 * message, opens RegistrationActivity and finishes the calling activity.
 */
package ru.solvanor.beeline_wallet.utils

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import kg.balance.commons.logger.EventData
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.RegistrationActivity
import ru.solvanor.beeline_wallet.entities.CacheHelper

object LoggerOut {

    fun forceLogout(activity: Activity, reason: String?) {

        App.logEvent("Force_Log_Out", EventData("Reason", reason ?: "Unknown"))

        CacheHelper.deleteToken(activity)
        CacheHelper.deletBalance(activity)
        CacheHelper.removePinCode(activity)
        Toast.makeText(activity, R.string.refresh_token_expired_message, Toast.LENGTH_LONG).show()

        val intent = Intent(activity, RegistrationActivity::class.java)
        // Together these flags reuse any RegistrationActivity already at the top of the task,
        // clear the activities above an existing one, and allow the start from a non-activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

        activity.startActivity(intent)
        activity.finish()

    }
}
