package app.registration.status

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Coroutine over the view model's ticker channel
 * Calls pollModeration() in the viewModel on every tick
 * Runs until the view model cancels the channel
 */
class PollTickerLoop (
    private val scope: CoroutineScope,
    private val poller: RegistrationStatusViewModel
) {
    private suspend fun pollTicks(){
        for (tick in poller.ticker) {
            poller.pollModeration()
        }
    }
    /**
     * The loop starts as soon as the object is constructed, in the given scope, so cancelling the
     * scope also stops polling.
     */
    init {
        scope.launch { pollTicks() }
    }

}
