/*
 * Wraps, as a no-argument function, opening the passport tutorial screen from the passport info
 * activity.
 */
package app.passport

import android.content.Intent
import kg.onoi.smart_sdk.ui.passport_info.PassportInfoActivity
import kg.onoi.smart_sdk.ui.passport_tutorial.PassportTutorialActivity

class OpenTutorialAction(val activity: PassportInfoActivity) : () -> Unit {

    override fun invoke() {
        // The explicit intent names the tutorial class, so no intent filter is needed.
        activity.startActivity(Intent(activity, PassportTutorialActivity::class.java))
    }

}
