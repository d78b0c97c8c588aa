/*
 * Cancels the activity's view-model coroutines, keeping its Job usable for new launches.
 */
package app.common

import kotlinx.coroutines.cancelChildren

class CancelJobAction(
    private val activity: ViewModelActivity<*>
): () -> Unit {

    override fun invoke() {
        ((activity.viewModel) as? BaseViewModel<*>)?.job?.cancelChildren()
    }
}
