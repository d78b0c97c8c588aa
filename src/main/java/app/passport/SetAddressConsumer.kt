/*
 * Acts as an RxJava consumer: each emitted value triggers PassportInfoActivity.updateField for the
 * address field, and the value itself is ignored.
 */
package app.passport

import io.reactivex.functions.Consumer
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.StatedEditText
import kg.onoi.smart_sdk.ui.passport_info.PassportInfoActivity

class SetAddressConsumer<T>(activity: PassportInfoActivity): Consumer<T>{

    val activity = activity

    override fun accept(it: T) {
        // The cast throws if the cached view is missing or not a StatedEditText.
        PassportInfoActivity.updateField(activity, activity.findCachedViewById(R.id.set_address) as StatedEditText)
    }

}
