/*
 * Abstract BaseViewModel fixed to the Event type, adding no members of its own.
 */
package app.common;

import kg.onoi.smart_sdk.models.Event;

public abstract class EventObserverBase extends BaseViewModel<Event> {
}
