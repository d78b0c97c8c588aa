/*
 * Turns view-model events into actions on EmployeeInnActivity: showing the fetched name or an
 * error in place, opening the PIN screen, or alerting, toasting or offering registration.
 */
package app.inn.auth

import androidx.lifecycle.Observer
import app.util.showSimpleAlert
import app.util.showToast
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.InnAuthEvent
import kg.onoi.smart_sdk.ui.auth_by_inn.EmployeeInnActivity
import kg.onoi.smart_sdk.ui.pin.EmployeePincodeActivity
import kg.onoi.smart_sdk.utils.SdkConfig
import kotlinx.android.synthetic.main.activity_sign_in.*

class InnEventObserver(val activity: EmployeeInnActivity) : Observer<Event> {

    override fun onChanged(event: Event?) {
        // Null events are ignored.
        event?.let {
            // Unlisted event types fall through without effect; InputPinEvent opens the PIN screen
            // with the organization INN read from the activity plus the event's INN and permanence
            // flag.
            when (it) {
                is InnAuthEvent.SuccessFetchedName -> activity.showName(it.name)
                is InnAuthEvent.MissingFetchedName -> activity.showError("Пользователь с ИНН ${activity.set_inn.text} не зарегистрирован.")
                is InnAuthEvent.InputPinEvent -> EmployeePincodeActivity.start(
                    activity,
                    EmployeeInnActivity.readOrgInn(activity),
                    it.inn,
                    it.isPermanent
                )
                is Event.UnknownErrorEvent -> {
                    activity.showToast(activity.getString(R.string.unknow_exception))
                }
                is Event.ErrorEvent -> {
                    activity.showSimpleAlert(it.message)
                }
                is InnAuthEvent.UserNotFound -> {
                    // The text uses the field's current content, not the event; unlike
                    // MissingFetchedName, this case prompts instead of marking the field.
                    val message = "Пользователь с ИНН ${activity.set_inn.text} не зарегистрирован."
                    // With registration disabled, the same text is only toasted.
                    if (SdkConfig.enableRegistration)
                        activity.confirmRegistration("$message Зарегистрироваться?")
                    else
                        activity.showToast(message)
                }
            }
        }
    }
}
