/*
 * Sends every event to both Firebase Analytics and Amplitude with the same name and name/value
 * pairs, setting the user id from the phone-number lambda on each call. The overloads add Name or
 * TimeSpent data and all end in the list version. logNextEventAs stores a pending type that is
 * logged just before the next event, carrying that event's name. logOnlyFirstEvent uses a
 * preferences marker so a type is logged once.
 */
package kg.balance.commons.logger

import android.content.Context
import android.os.Bundle
import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.google.firebase.analytics.FirebaseAnalytics
import kg.balance.commons.cache.SharedPrefsCache
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

class Logger(context: Context, amplitudeKey: String, val getUserPhoneNumber: () -> String) {

    /**
     * Cleared before the pending event is logged, so the recursive call does not fire it again.
     */
    private var nextEventType: String? = null

    private val amplitudeClient: AmplitudeClient =
        Amplitude.getInstance().initialize(context, amplitudeKey)
    private val firebaseAnalytics: FirebaseAnalytics =
        FirebaseAnalytics.getInstance(context)

    fun logEvent(eventType: String) {
        logEvent(eventType, emptyList())
    }

    fun logEvent(eventType: String, name: String) {
        logEvent(eventType, listOf(EventData("Name", name)))
    }

    fun logEvent(eventType: String, startTime: Date) {
        logEvent(eventType, listOf(EventData("TimeSpent", secondsSince(startTime))))
    }

    fun logEvent(eventType: String, startTime: Date, data: List<EventData>) {
        logEvent(eventType, mutableListOf(EventData("TimeSpent", secondsSince(startTime))).apply {
            addAll(data)
        })
    }

    /**
     * Returns the current time, usable as the startTime of a later TimeSpent event.
     */
    fun logEvent(eventType: String, data: List<EventData>): Date {

        nextEventType?.let {
            nextEventType = null
            // "LoginStartUsing" gets seconds since Times.smsRequestedTime plus FirstEventName; any
            // other pending type gets EventName plus this event's data.
            if (it == "LoginStartUsing") {
                logEvent(
                    it,
                    Times.smsRequestedTime,
                    listOf(EventData("FirstEventName", eventType))
                )
            } else {
                val eventList = mutableListOf<EventData>()
                eventList.add(EventData("EventName", eventType))
                eventList.addAll(data)
                logEvent(it, eventList)
            }
        }

        val analyticsData = Bundle()
        data.forEach {
            analyticsData.putString(it.name, it.value)
        }

        firebaseAnalytics.setUserId(getUserPhoneNumber.invoke())
        firebaseAnalytics.logEvent(eventType, analyticsData)

        val amplitudeData = JSONObject()
        data.forEach {
            // A failed put is dropped, so one bad pair does not stop the event.
            try { amplitudeData.put(it.name, it.value) } catch (ignore: JSONException) { }
        }

        amplitudeClient.setUserId(getUserPhoneNumber.invoke())
        amplitudeClient.logEvent(eventType, amplitudeData)

        return Calendar.getInstance().time
    }

    fun logNextEventAs(nextEventType: String) { this.nextEventType = nextEventType }

    fun logOnlyFirstEvent(context: Context, eventType: String, data: List<EventData>) {
        // The marker is saved before logging, so later calls skip this event type.
        if (SharedPrefsCache.getSharedValue(context, "Event_$eventType") != "Logged") {
            SharedPrefsCache.saveSharedValue(context, "Event_$eventType", "Logged")
            logEvent(eventType, data)
        }
    }

    fun secondsSince(startTime: Date): Long {
        val startCalendar = Calendar.getInstance()
        startCalendar.time = startTime
        val now = Calendar.getInstance()
        // Integer division truncates: 2,900 ms gives 2, and a start time in the future gives a
        // negative count.
        return (now.timeInMillis - startCalendar.timeInMillis) / 1000
    }
}
