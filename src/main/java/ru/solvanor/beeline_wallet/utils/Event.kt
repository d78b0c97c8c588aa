package ru.solvanor.beeline_wallet.utils

/**
 * A LiveData value meant to be acted on once, e.g. a navigation or a message.
 * @see EventObserver
 */
class Event<out T>(private val content: T) {

    private var handled = false

    /** The content the first time, null every time after. */
    fun getEventIfNotHandled(): T? {
        if (handled) return null
        handled = true
        return content
    }
}
