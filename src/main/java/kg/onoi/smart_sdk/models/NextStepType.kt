package kg.onoi.smart_sdk.models

/**
 * Step after an INN check, matched by position: 0 = enter the PIN, 1 = enter the employee INN.
 */
enum class NextStepType {
    PIN,
    EMPLOYEE_INN
}
