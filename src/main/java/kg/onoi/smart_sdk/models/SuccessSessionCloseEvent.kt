package kg.onoi.smart_sdk.models

/**
 * Posted once the server has closed the session.
 */
class SuccessSessionCloseEvent : Event()
