package app.common

// Runs the block and reports failures to the view model's handler, leaving the loading state untouched.
internal suspend fun safeLaunchBlock(viewModel: BaseViewModel<*>, block: suspend () -> Unit) {
    // Unlike launchSafely, never changes loadingState, so callers own the dialog.
    try {
        block()
    } catch (e: Throwable) {
        viewModel.exceptionHandler.handleError(e)
    }
}
