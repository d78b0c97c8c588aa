/*
 * Acts as an RxJava consumer: every emission triggers PassportInfoActivity.updateField for the
 * name field, and the emitted value goes unused.
 */
package app.passport

import io.reactivex.functions.Consumer
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.StatedEditText
import kg.onoi.smart_sdk.ui.passport_info.PassportInfoActivity

class SetNameConsumer<T>(activity: PassportInfoActivity) : Consumer<T> {

    val activity = activity

    override fun accept(it: T) {
        // The cast throws when the cached view is null or not a StatedEditText.
        PassportInfoActivity.updateField(activity, activity.findCachedViewById(R.id.set_name) as StatedEditText)
    }
}
