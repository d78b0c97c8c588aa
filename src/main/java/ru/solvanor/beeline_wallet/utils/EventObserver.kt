package ru.solvanor.beeline_wallet.utils

import androidx.lifecycle.Observer

/**
 * Класс для создания обзёрверов событий [Event]
 * @see Event
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        // Each event is delivered once, and a null event or one already handled is skipped.
        event?.getEventIfNotHandled()?.let {
            onEventUnhandledContent(it)
        }
    }
}
