package kg.onoi.smart_sdk.models

/**
 * Result of an employee INN check: next names the step that follows, as in InnCheck.
 */
data class EmployeeInnCheck(
        val innEmployee: String,
        val success: Boolean,
        val next: NextStepType?,
        val isPinPermanent: Boolean
)
