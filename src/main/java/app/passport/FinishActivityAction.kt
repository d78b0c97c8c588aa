/*
 * Wraps finishing the given passport info activity as a no-argument function.
 */
package app.passport

import kg.onoi.smart_sdk.ui.passport_info.PassportInfoActivity

class FinishActivityAction(val activity: PassportInfoActivity) : () -> Unit {

    override fun invoke() {
        activity.finish()
    }

}
