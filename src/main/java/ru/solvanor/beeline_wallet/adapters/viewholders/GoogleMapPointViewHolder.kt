/*
 * Renders a GoogleMapPoint as a row with its name, formatted address and distance. bind first
 * writes a raw distance string, then replaces it with a meter or kilometer label built from the
 * whole-number distance and the resources cached in init.
 */
package ru.solvanor.beeline_wallet.adapters.viewholders

import android.content.res.Resources
import android.view.View
import android.widget.TextView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.googleMaps.GoogleMapPoint
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener
import ru.solvanor.beeline_wallet.utils.MapsHelper

class GoogleMapPointViewHolder(view: View, listener : ClickableHolderListener) : ClickableViewHolder(view, listener) {

    val resources: Resources

    var pointName: TextView = view.findViewById(R.id.pointName)
    var pointAddress: TextView = view.findViewById(R.id.pointAddress)
    var pointDistance: TextView = view.findViewById(R.id.pointDistance)

    init {
        resources = view.context.getResources()
    }

    fun bind(point: GoogleMapPoint) {
        pointName.text = point.name
        pointAddress.text = point.formatted_address
        // Sets a raw fallback first; when distance is null the field is left empty and nothing below
        // overwrites it.
        pointDistance.text = point.distance?.toString() ?: ""
        if(point?.distance != null ) {
            // toInt drops any fractional part before the threshold check, so 999.9 is treated as
            // 999 and labelled in meters.
            var distance = point?.distance?.toInt()
            if(distance != null) {
                // From 1000 up, the text comes from MapsHelper plus the kilometers string, and
                // below that it is the whole number plus the meters string.
                if(distance >= 1000) {
                    pointDistance.setText(MapsHelper.getHumanReadableDistance(distance) + resources.getString(R.string.kilometers))
                } else {
                    pointDistance.setText(distance.toString() + resources.getString(R.string.meters))
                }
            }
        }
    }
}
