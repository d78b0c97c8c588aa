/*
 * Renders one BalanceMapPoint as a list row with a name line, an address line and an optional
 * distance line. bind decides which text goes on each line, and it formats the distance in meters
 * or kilometers using resources read once in init.
 */
package ru.solvanor.beeline_wallet.adapters.viewholders

import android.content.res.Resources
import android.view.View
import android.widget.TextView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.balanceMaps.BalanceMapPoint
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener
import ru.solvanor.beeline_wallet.utils.MapsHelper

class BalanceMapPointViewHolder(view: View, listener : ClickableHolderListener) :
        ClickableViewHolder(view, listener) {

    val resources: Resources

    var pointName: TextView = view.findViewById(R.id.pointName)
    var pointAddress: TextView = view.findViewById(R.id.pointAddress)
    var pointDistance: TextView = view.findViewById(R.id.pointDistance)

    init {
        resources = view.context.getResources()
    }

    fun bind(point: BalanceMapPoint) {
        // Without a title the content takes the name line
        if(point.title.isEmpty()) {
            pointName.setText(point.content)
            // Clears the address so that a recycled row does not keep the previous point's
            // address.
            pointAddress.setText(null)
        } else {
            pointName.setText(point.title)
            pointAddress.setText(point.content)
        }
        if(point.distance != null ) {
            val distance = point.distance
            pointDistance.visibility = View.VISIBLE
            if (distance != null) {
                // Exactly 1000 already takes the kilometer branch through MapsHelper, while 850 is
                // shown as "850" followed by the meters string.
                if (distance >= 1000) {
                    pointDistance.setText(MapsHelper.getHumanReadableDistance(distance) + resources.getString(R.string.kilometers))
                } else {
                    pointDistance.setText(distance.toString() + resources.getString(R.string.meters))
                }
            }
        } else {
            // Both branches set visibility, so a row recycled from a point that had a distance
            // hides the line again.
            pointDistance.visibility = View.GONE
        }

    }
}
