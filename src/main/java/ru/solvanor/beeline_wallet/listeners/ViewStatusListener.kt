/*
 * Callbacks that report a view's loading state and errors. It also has two showServerMessage
 * overloads, one of which takes a no-argument callback.
 */
package ru.solvanor.beeline_wallet.listeners

interface ViewStatusListener {
    fun onViewLoaded()

    fun onViewLoading()

    fun onViewLoadingError()

    fun onConnectionError()

    fun onUnavailableViewOpened()

    fun showServerMessage(message: String, description: String)

    fun showServerMessage(message: String, description: String, callback: () -> Unit)
}
