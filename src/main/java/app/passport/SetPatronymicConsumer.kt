/*
 * Acts as an RxJava consumer: each emission, regardless of value, triggers
 * PassportInfoActivity.updateField for the patronymic field.
 */
package app.passport

import io.reactivex.functions.Consumer
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.StatedEditText
import kg.onoi.smart_sdk.ui.passport_info.PassportInfoActivity

class SetPatronymicConsumer<T>(val activity: PassportInfoActivity) : Consumer<T> {

    override fun accept(t: T) {
        // The cast throws if the cached view is absent or not a StatedEditText.
        PassportInfoActivity.updateField(activity, activity.findCachedViewById(R.id.set_patronymic) as StatedEditText)
    }
}
