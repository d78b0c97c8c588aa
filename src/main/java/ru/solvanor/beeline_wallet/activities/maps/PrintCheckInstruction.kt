/*
 * Shows instructions for printing a check, with a button that opens the balance map preset to the
 * CheckPrint map type, its own title and a pin icon. onCreate inflates the layout, enables
 * swipe-to-close and wires the button to openMap.
 */
package ru.solvanor.beeline_wallet.activities.maps

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.r0adkll.slidr.Slidr
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.activities.maps.balance.BalanceMapActivity
import ru.solvanor.beeline_wallet.enums.MapTypes

class PrintCheckInstruction : ToolbarActivity() {

    private fun openMap() {
        val intent = Intent(this, BalanceMapActivity::class.java)
        intent.putExtra("mapType", MapTypes.CheckPrint.type)
        intent.putExtra("title", this.getString(R.string.check_print_via_terminals))
        intent.putExtra("icon", R.drawable.ic_map_pin)
        // Started without requesting a result, so a point picked on the map is not returned to
        // this screen.
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_check_instruction)
        Slidr.attach(this)
        findViewById<Button>(R.id.openMapBtn).setOnClickListener { openMap() }
    }
}
