package kg.onoi.smart_sdk.models

/**
 * Body of the employee check: the organisation INN and the employee's own INN.
 */
data class Employee(
        val inn: String,
        val innEmployee: String
)
