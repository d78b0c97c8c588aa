package kg.onoi.smart_sdk.models

/**
 * Events of the PIN screens.
 */
sealed class PincodeEvent : Event() {
    class NonApprovedResponseEvent : PincodeEvent()

    class InvalidSessionResponseEvent : PincodeEvent()

    class SuccessSessionResponseEvent(val sessionId: String) : PincodeEvent()

    class RequestFaceRecognitionEvent(val sessionId: String) : PincodeEvent()

    class SmsRepeateSuccessEvent : PincodeEvent()

    /**
     * timeout is the number of seconds before the SMS can be sent again.
     */
    class RepeateTimeoutEvent(val timeout: Int) : PincodeEvent()
}
