/*
 * Declares a single no-argument callback, onReachedBottom, for an adapter to call.
 */
package ru.solvanor.beeline_wallet.listeners

interface OnAdapterBottomReachedListener {
    fun onReachedBottom()
}
