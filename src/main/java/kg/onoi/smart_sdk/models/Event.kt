package kg.onoi.smart_sdk.models

/**
 * Base of the SDK's screen events; the flow-specific event families extend it.
 */
abstract class Event {
    class Success : Event()

    class Fail(val message: String) : Event()

    class ErrorEvent(val message: String?) : Event()

    class UnknownErrorEvent : Event()
}
