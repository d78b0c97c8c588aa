/*
 * Acts as an RxJava consumer: each emitted item, unused, triggers PassportInfoActivity.updateField
 * for the issue-date field.
 */
package app.passport

import io.reactivex.functions.Consumer
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.StatedEditText
import kg.onoi.smart_sdk.ui.passport_info.PassportInfoActivity

class SetDateIssueConsumer<T>(activity: PassportInfoActivity): Consumer<T>{

    val activity = activity

    override fun accept(it: T) {
        // The cast throws if the looked-up view is missing or not a StatedEditText.
        PassportInfoActivity.updateField(activity, activity.findCachedViewById(R.id.set_date_issue) as StatedEditText)
    }

}
