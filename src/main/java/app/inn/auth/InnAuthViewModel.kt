/*
 * Calls the authentication API through AuthRepository and turns each reply into one event on
 * _events, which the activity's observer acts on. The flow is fetchName to show the organisation,
 * then checkInn to pick the next step, then checkEmployeeInn when that step asks for an employee
 * INN. All entry points are suspend functions and must run in a coroutine. The three calls handle
 * failures differently: they swallow them, translate them into events, or let them propagate.
 */
package app.inn.auth

import app.common.EventObserverBase
import app.data.AuthRepository
import kg.onoi.smart_sdk.models.Employee
import kg.onoi.smart_sdk.models.EmployeeInnCheck
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.Inn
import kg.onoi.smart_sdk.models.InnAuthEvent
import kg.onoi.smart_sdk.models.InnCheck
import kg.onoi.smart_sdk.models.Name
import org.json.JSONObject
import retrofit2.HttpException

class InnAuthViewModel : EventObserverBase() {

    /**
     * The repository is created on the first API call, not when the view model is built.
     */
    private val authRepo by lazy { AuthRepository() }

    suspend fun fetchName(inn: String) {
        try {
            authRepo.authApi.getNameByInn(Inn(inn)).apply {
                handleFetchedName(this)
            }
        } catch (e: Exception) {
            // Any failure, including a network error, is reported as a missing name rather than as
            // an error.
            handleFetchedName(null)
        }
    }

    private fun handleFetchedName(name: Name?) {
        _events.value =
            if (name != null) InnAuthEvent.SuccessFetchedName(name.name)
            else InnAuthEvent.MissingFetchedName()
    }

    suspend fun checkInn(inn: String) {
        try {
            authRepo.authApi.checkAuthByInn(Inn(inn)).apply {
                handleInnCheck(this)
            }
        } catch (e: Throwable) {
            // A 400 response is reported by its error code; any other failure goes on to
            // launchSafely's error handler, which names network errors and stays silent on a cancel
            if (e is HttpException && e.code() == 400) {
                val responseBody = e.response()?.errorBody()?.string()
                // The error body is parsed as a JSON object. For example, {"code":1} gives
                // UserNotFound and {"code":7} gives UnknownErrorEvent.
                val jsonObject = JSONObject(responseBody)
                val errCode = jsonObject.getInt("code")
                _events.value = when (errCode) {
                    1 -> InnAuthEvent.UserNotFound()
                    else -> Event.UnknownErrorEvent()
                }
            } else {
                throw e
            }
        }
    }

    private fun handleInnCheck(innCheck: InnCheck?) {
        // Next step by position: 0 = enter PIN, 1 = enter employee INN
        _events.value =
            if (innCheck == null || innCheck.next == null) Event.UnknownErrorEvent()
            else when (innCheck.next?.ordinal) {
                // The routing depends on enum declaration order, so reordering the constants of
                // the next type changes which screen opens.
                0 -> InnAuthEvent.InputPinEvent(
                    innCheck.inn,
                    innCheck.isPinPermanent
                )
                1 -> InnAuthEvent.InputEmployeeInnEvent(innCheck.inn)
                else -> Event.UnknownErrorEvent()
            }
    }

    suspend fun checkEmployeeInn(orgInn: String, employeeInn: String) {
        // There is no catch here, so network and HTTP failures reach the caller instead of
        // becoming events.
        authRepo.authApi.checkEmployee(Employee(orgInn, employeeInn)).apply {
            handleEmployeeInnCheck(this)
        }
    }

    private fun handleEmployeeInnCheck(employeeInnCheck: EmployeeInnCheck?) {
        // Only the first next step (enter PIN) is valid here
        _events.value =
            if (employeeInnCheck == null || employeeInnCheck.next?.ordinal != 0) Event.UnknownErrorEvent()
            else InnAuthEvent.InputPinEvent(
                employeeInnCheck.innEmployee,
                employeeInnCheck.isPinPermanent
            )
    }
}
