package app.ui.click

import android.app.Activity

/**
 * Back action that closes the activity directly.
 */
class ActivityHostInvoker(private val activity: Activity) : () -> Unit {
    override fun invoke() = activity.finish()
}
