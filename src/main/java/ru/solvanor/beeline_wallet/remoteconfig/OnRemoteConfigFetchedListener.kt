/*
 * Callback that receives a remote config parameter name with its activated string value.
 */
package ru.solvanor.beeline_wallet.remoteconfig

interface OnRemoteConfigFetchedListener {

    fun onRemoteConfigFetched(param:String, value: String)
}
