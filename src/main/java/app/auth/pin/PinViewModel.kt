/*
 * Maps the results of the PIN and employee PIN confirmation calls to PincodeEvent values on
 * events, which observers such as PinEventObserver act on. The confirm coroutines reach the server
 * through authRepo and then pass the result to the matching handle method.
 */
package app.auth.pin

import app.common.EventObserverBase
import app.data.AuthRepository
import kg.onoi.smart_sdk.models.EmployeePinConfirmResult
import kg.onoi.smart_sdk.models.PinConfirmResult
import kg.onoi.smart_sdk.models.PincodeEvent

/**
 * PIN confirmation ViewModel; turns confirmation results into events.
 */
class PinViewModel : EventObserverBase() {
    /**
     * Created on first access, which comes from one of the confirm coroutines.
     */
    internal val authRepo by lazy { AuthRepository() }

    /** Posts the event matching an employee PIN confirmation result. */
    fun handleEmployeePinResult(employeePinResult: EmployeePinConfirmResult?) {
        // Branch order matters: a null result fails the approve check (null is not false) and
        // lands on InvalidSessionResponseEvent, so the later !! never see a null result or session
        // id. For example approve = null, sessionId = "abc", faceRecognition = true gives
        // RequestFaceRecognitionEvent.
        events.value = when {
            employeePinResult?.approve == false -> PincodeEvent.NonApprovedResponseEvent()
            employeePinResult?.sessionId.isNullOrEmpty() -> PincodeEvent.InvalidSessionResponseEvent()
            employeePinResult?.faceRecognition == true -> {
                PincodeEvent.RequestFaceRecognitionEvent(employeePinResult.sessionId!!)
            }
            else -> PincodeEvent.SuccessSessionResponseEvent(employeePinResult!!.sessionId!!)
        }
    }

    /**
     * Same branch rules as handleEmployeePinResult, applied to a plain PIN result.
     */
    fun handlePinResult(pinConfirmResult: PinConfirmResult?) {
        events.value = when {
            pinConfirmResult?.approve == false -> PincodeEvent.NonApprovedResponseEvent()
            pinConfirmResult?.sessionId.isNullOrEmpty() -> PincodeEvent.InvalidSessionResponseEvent()
            pinConfirmResult?.faceRecognition == true -> {
                PincodeEvent.RequestFaceRecognitionEvent(pinConfirmResult.sessionId!!)
            }
            else -> PincodeEvent.SuccessSessionResponseEvent(pinConfirmResult!!.sessionId!!)
        }
    }

    /**
     * Does nothing unless isRepeat is true; SmsRepeateSuccessEvent is posted as soon as
     * launchSafely returns, whatever the launched work later yields.
     */
    fun requestSmsRepeatFor(isRepeat: Boolean?, employeeInn: String, sessionId: String? = null) {
        if (isRepeat == true) {
            launchSafely(CheckSmsAccessLambda(this, employeeInn, sessionId))
            events.value = PincodeEvent.SmsRepeateSuccessEvent()
        }
    }

}
