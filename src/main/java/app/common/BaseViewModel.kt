/*
 * Base for view models that run suspend work on the main thread under one shared Job. Each launch
 * turns loadingState on, turns it off when the work ends and passes any thrown error to
 * exceptionHandler, which must be assigned before the first launch.
 */
package app.common

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseViewModel<Event> : ViewModel() {

    lateinit var exceptionHandler: ErrorHandler

    var events = MutableLiveData<Event>()

    val _events get() = events

    var loadingState: MutableLiveData<Boolean> = MutableLiveData()

    val job = Job()

    var scope = CoroutineScope(Dispatchers.Main + job)

    fun hideLoading() {
        loadingState.value = false
    }

    /**
     * Loading ends after success, or after the handler runs even if the handler throws;
     * cancellation is caught here too.
     */
    fun launchSafely(block: suspend () -> Unit) {
        loadingState.value = true
        scope.launch {
            try {
                block()
                hideLoading()
            } catch (e: Throwable) {
                try {
                    exceptionHandler.handleError(e)
                } finally {
                    hideLoading()
                }
            }
        }
    }
}
