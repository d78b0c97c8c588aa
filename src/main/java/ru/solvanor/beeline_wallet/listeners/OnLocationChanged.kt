/*
 * Adapts a lambda to the platform LocationListener. Each location update is forwarded to the
 * callback, and provider enable, disable and status change events are ignored with empty bodies.
 */
package ru.solvanor.beeline_wallet.listeners

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

class OnLocationChanged(
    val locationChangedCallback: (location: Location) -> Unit
) : LocationListener {
    override fun onLocationChanged(location: Location) {
        locationChangedCallback(location)
    }

    override fun onProviderDisabled(provider: String?) {
    }

    override fun onProviderEnabled(provider: String?) {
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }
}
