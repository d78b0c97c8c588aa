/*
 * Acts as an RxJava consumer that ignores the emitted value and passes the authority field to
 * PassportInfoActivity.updateField on each emission.
 */
package app.passport

import io.reactivex.functions.Consumer
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.StatedEditText
import kg.onoi.smart_sdk.ui.passport_info.PassportInfoActivity

class SetAuthorityConsumer<T>(activity: PassportInfoActivity) : Consumer<T> {

    val activity = activity

    override fun accept(it: T) {
        // A missing or differently typed cached view makes this cast throw.
        PassportInfoActivity.updateField(activity, activity.findCachedViewById(R.id.set_authority) as StatedEditText)
    }
}
