package kg.balance.commons.logger

/**
 * One named value of an analytics event; any value is logged as its text.
 */
data class EventData(val name: String, val value: String) {
    constructor(name: String, value: Any) : this(name, value.toString())
}
