/*
 * Acts as an RxJava consumer that passes the surname field to PassportInfoActivity.updateField
 * every time a value arrives, without using it.
 */
package app.passport

import io.reactivex.functions.Consumer
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.StatedEditText
import kg.onoi.smart_sdk.ui.passport_info.PassportInfoActivity

class SetSurnameConsumer<T>(activity: PassportInfoActivity) : Consumer<T> {

    val activity = activity

    override fun accept(it: T) {
        // This cast fails when the cached view is null or of another type.
        PassportInfoActivity.updateField(activity, activity.findCachedViewById(R.id.set_surname) as StatedEditText)
    }
}
