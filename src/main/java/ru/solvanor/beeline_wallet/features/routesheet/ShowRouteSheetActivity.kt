/*
 * Shows one route sheet as read-only text. onCreate sets the layout, attaches Slidr so the screen
 * can be swiped away, takes the sheet from the serializable "route" extra and copies its fields
 * into the text views. initInstance must run before initUI, because initUI reads routeInstance.
 */
package ru.solvanor.beeline_wallet.features.routesheet

import android.os.Bundle
import android.widget.TextView
import com.r0adkll.slidr.Slidr
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.entities.RouteSheet

class ShowRouteSheetActivity : ToolbarActivity() {
    private var routeInstance: RouteSheet? = null

    private fun initInstance() {
        // With no extras or no "route" key, the activity finishes. onCreate still goes on to
        // initUI, but routeInstance is null, so no view is filled.
        intent.extras?.let {
            if (it.containsKey("route")) {
                // The cast throws if the extra holds something other than a RouteSheet.
                routeInstance = it.getSerializable("route") as RouteSheet
                return
            }
        }
        finish()
    }

    private fun initUI() {
        routeInstance?.let {
            findViewById<TextView>(R.id.routeDate).text = it.date
            findViewById<TextView>(R.id.routeFullname).text = it.fullName
            findViewById<TextView>(R.id.routePhoneNumber).text = it.phoneNumber
            findViewById<TextView>(R.id.routeReason).text = it.reason
            findViewById<TextView>(R.id.routeExitTime).text = it.exitTime
            findViewById<TextView>(R.id.routeReturnTime).text = it.returnTime
            findViewById<TextView>(R.id.routeResidenceAddress).text = it.residenceAddress
            findViewById<TextView>(R.id.routeDestinationAddress).text = it.destinationAddress
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_route_sheet)

        Slidr.attach(this)

        initInstance()
        initUI()
    }
}
