/*
 * Acts as an RxJava consumer: every emission hands the date-of-birth field to
 * PassportInfoActivity.updateField, whatever value was emitted.
 */
package app.passport

import io.reactivex.functions.Consumer
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.StatedEditText
import kg.onoi.smart_sdk.ui.passport_info.PassportInfoActivity

class SetDateBirthConsumer<T>(activity: PassportInfoActivity) : Consumer<T> {

    val activity = activity

    override fun accept(it: T) {
        // The cast fails with an exception if the cached view is absent or not a StatedEditText.
        PassportInfoActivity.updateField(activity, activity.findCachedViewById(R.id.set_date_birth) as StatedEditText)
    }
}
