package app.ui.click

import android.app.Activity

/**
 * Back action that goes through the activity's own back handling.
 */
class ActivityHostCallback(private val activity: Activity) : () -> Unit {
    override fun invoke() = activity.onBackPressed()
}
