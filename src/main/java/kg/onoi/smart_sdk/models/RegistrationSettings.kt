package kg.onoi.smart_sdk.models

/**
 * The steps this registration asks for, in any order; the navigator walks them in its own order.
 */
data class RegistrationSettings(val steps: List<RegistrationSteps>)
