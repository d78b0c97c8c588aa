/*
 * Acts as an RxJava consumer that passes the INN field to PassportInfoActivity.updateField
 * whenever anything is emitted.
 */
package app.passport

import io.reactivex.functions.Consumer
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.StatedEditText
import kg.onoi.smart_sdk.ui.passport_info.PassportInfoActivity

class SetInnConsumer<T>(activity: PassportInfoActivity) : Consumer<T> {

    val activity = activity

    override fun accept(it: T) {
        // This cast fails if the cached view is absent or differently typed.
        PassportInfoActivity.updateField(activity, activity.findCachedViewById(R.id.set_inn) as StatedEditText)
    }

}
