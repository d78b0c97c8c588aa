/*
 * Shows a list of map categories and opens a map screen for the one the user taps. Once the layout
 * is inflated, each button gets a click listener that builds an Intent carrying a MapTypes code
 * and a localized title. The ATM button goes straight to GoogleMapActivity. The other five go
 * through openMapActivity to BalanceMapActivity, which also receives a pin icon.
 */
package ru.solvanor.beeline_wallet.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.maps.balance.BalanceMapActivity
import ru.solvanor.beeline_wallet.activities.maps.google.GoogleMapActivity
import ru.solvanor.beeline_wallet.enums.MapTypes

class MapListFragment : Fragment() {
    /**
     * Wires the buttons of the inflated layout, so every id used here has to exist in
     * fragment_map_list.
     */
    private fun initUI(view: View) {
        view.findViewById<LinearLayout>(R.id.cashOutElcartBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Unlike the other buttons, this one opens GoogleMapActivity and puts no icon
                // extra on the Intent.
                val mapActivity = Intent(view.context, GoogleMapActivity::class.java)
                mapActivity.putExtra("mapType", MapTypes.ElcartCashOut.type)
                mapActivity.putExtra("title", getString(R.string.atms))
                startActivity(mapActivity)
            }
        })

        // The camera map is the only one with its own pin drawable; the other four share
        // ic_map_pin.
        view.findViewById<LinearLayout>(R.id.cameraBtn).setOnClickListener(object : View.OnClickListener { override fun onClick(view: View) { openMapActivity(MapTypes.Camera.type, getString(R.string.cameras), R.drawable.ic_map_pin_camera) } })
        view.findViewById<LinearLayout>(R.id.balancePayBtn).setOnClickListener(object : View.OnClickListener { override fun onClick(view: View) { openMapActivity(MapTypes.Balance.type, getString(R.string.places_where_u_can_pay), R.drawable.ic_map_pin) } })
        view.findViewById<LinearLayout>(R.id.cashInBalanceBtn).setOnClickListener(object : View.OnClickListener { override fun onClick(view: View) { openMapActivity(MapTypes.BalanceCashIn.type, getString(R.string.balance_cash_in), R.drawable.ic_map_pin) } })
        view.findViewById<LinearLayout>(R.id.checkPrintPointsBtn).setOnClickListener(object : View.OnClickListener { override fun onClick(view: View) { openMapActivity(MapTypes.CheckPrint.type, getString(R.string.check_print_via_terminals), R.drawable.ic_map_pin) } })
        view.findViewById<LinearLayout>(R.id.cashInElcartBtn).setOnClickListener(object : View.OnClickListener { override fun onClick(view: View) { openMapActivity(MapTypes.ElcartCashIn.type, getString(R.string.cash_in_elcart), R.drawable.ic_map_pin) } })
    }

    /**
     * Packs the extras under the keys icon, mapType and title, with mapType and title matching the
     * keys the ATM button uses, and starts BalanceMapActivity from the fragment's context.
     */
    private fun openMapActivity(mapType: Int, title: String, icon: Int) {
        val mapActivity = Intent(context, BalanceMapActivity::class.java)
        mapActivity.putExtra("icon", icon)
        mapActivity.putExtra("mapType", mapType)
        mapActivity.putExtra("title", title)
        startActivity(mapActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without attaching, because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_map_list, container, false)
        initUI(view)
        return view
    }
}
