/*
 * Acts as an RxJava consumer that refreshes the expiry-date field through
 * PassportInfoActivity.updateField on each emission, ignoring its value.
 */
package app.passport

import io.reactivex.functions.Consumer
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.StatedEditText
import kg.onoi.smart_sdk.ui.passport_info.PassportInfoActivity

class SetDateExpiryConsumer<T>(val activity: PassportInfoActivity) : Consumer<T> {

    override fun accept(it: T) {
        // This cast throws when the cached view is null or of another type.
        PassportInfoActivity.updateField(activity, activity.findCachedViewById(R.id.set_date_expiry) as StatedEditText)
    }
}
