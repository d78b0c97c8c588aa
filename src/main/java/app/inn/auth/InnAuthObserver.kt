/*
 * Turns the authentication events that it observes into actions on MainInnActivity: it shows the
 * organisation name or an error, shows toasts, opens the PIN or employee INN screen for a result,
 * or offers registration. The observed value is cast to Event, so a null value does nothing and a
 * value that is not an Event throws ClassCastException. Event types that no branch matches are
 * ignored without any message.
 */
package app.inn.auth

import android.content.Intent
import androidx.lifecycle.Observer
import app.util.showToast
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.StatedEditText
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.InnAuthEvent
import kg.onoi.smart_sdk.ui.auth_by_inn.EmployeeInnActivity
import kg.onoi.smart_sdk.ui.auth_by_inn.MainInnActivity
import kg.onoi.smart_sdk.ui.pin.MainPincodeActivity
import kg.onoi.smart_sdk.utils.SdkConfig

class InnAuthObserver<T>(private val activity: MainInnActivity) : Observer<T> {
    override fun onChanged(value: T) {
        (value as Event?)?.apply {
            // The branches match by type, so a subclass of InnAuthEvent that is not listed falls
            // through with no effect.
            when (this) {
                is InnAuthEvent.SuccessFetchedName -> activity.showName(name)

                is InnAuthEvent.MissingFetchedName -> activity.showError(
                    "Организация с ИНН ${activity.findViewById<StatedEditText>(R.id.set_inn).text} не зарегистрирована."
                )
                is InnAuthEvent.InputPinEvent ->
                    activity.startActivityForResult(
                        Intent(activity, MainPincodeActivity::class.java)
                            .putExtra("INN", inn)
                            .putExtra("IS_PERMANENT_PIN", isPermanent), 0
                    )
                is InnAuthEvent.InputEmployeeInnEvent -> {
                    // This uses the same request code 0 as the PIN screen, so a result can only be
                    // told apart by its contents.
                    activity.startActivityForResult(
                        Intent(activity, EmployeeInnActivity::class.java)
                            .putExtra("ORG_INN", orgInn), 0
                    )
                }
                is Event.UnknownErrorEvent -> showToast(
                    activity,
                    activity.getString(R.string.unknow_exception)
                )
                is Event.ErrorEvent -> showToast(
                    activity,
                    message
                )
                is InnAuthEvent.UserNotFound -> {
                    // The INN in the message is read from the input field when the event arrives,
                    // not taken from the event.
                    val message = "Организация с ИНН ${activity.findViewById<StatedEditText>(R.id.set_inn).text} не зарегистрирована."
                    // Registration is offered only when SdkConfig.enableRegistration is true;
                    // otherwise the same text is shown as a toast.
                    if (SdkConfig.enableRegistration) activity.confirmRegistration("$message Зарегистрироваться?")
                    else showToast(activity, message)
                }
            }
        }
    }
}
