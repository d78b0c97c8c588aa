/*
 * Acts as an RxJava consumer that hands the passport-number field to
 * PassportInfoActivity.updateField on each emission, ignoring the value.
 */
package app.passport

import io.reactivex.functions.Consumer
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.StatedEditText
import kg.onoi.smart_sdk.ui.passport_info.PassportInfoActivity

class SetPassportConsumer<T>(activity: PassportInfoActivity) : Consumer<T>{

    val activity = activity

    override fun accept(it: T) {
        // A missing or mistyped cached view makes this cast throw.
        PassportInfoActivity.updateField(activity, activity.findCachedViewById(R.id.set_passport) as StatedEditText)
    }

}
