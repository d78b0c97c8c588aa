/*
 * Lets the user pick a loyal-card type from a list and then opens the scanner. When the scanner
 * returns both a value and a format, the card is added through the view model. Any result from
 * that call shows a success toast and closes the screen. The chosen type id is held in a field
 * between the click and the scanner's reply.
 */
package ru.solvanor.beeline_wallet.activities.loyalcards

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import com.r0adkll.slidr.Slidr
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.entities.LoyalCard2
import ru.solvanor.beeline_wallet.features.scanner.ScannerActivity
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.views.recycler.MyRecyclerView

class AddLoyalCardActivity : ToolbarActivity (), OnAdapterItemClickListener<LoyalCard2> {

    private val vm: LoyalCardsActivityViewModel by viewModels()

    private val adapter = LoyalCardTypeAdapter ()

    private var selectedCardTypeId: Long = 0

    private fun initUI () {
        findViewById<MyRecyclerView> (R.id.cardTypeRecyclerView).apply {
            // Inside apply, adapter means the recycler's own property, so the qualified reference
            // assigns the activity's adapter; inside also, it is the activity's field again.
            adapter = this@AddLoyalCardActivity.adapter
        }.also {
            adapter.listener = this
        }
    }

    private fun initVM () {
        // Any emitted value counts as success here, so the toast and finish run whatever it holds.
        vm.addLoyalCardResult.observe (this) {
            Toast.makeText (this, R.string.card_added_successfully, Toast.LENGTH_SHORT).show()
            finish()
        }
        vm.loyalCardTypes.observe (this) {
            adapter.items = it
            adapter.notifyItemsChanged()
        }
    }

    override fun onAdapterItemClick(item: LoyalCard2) {
        selectedCardTypeId = item.id
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult (Intent (this, ScannerActivity::class.java), 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan, another request code, or a missing value or format adds nothing.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            val res = data.getStringExtra (ScannerActivity.KEY_SCAN_RESULT_VALUE)
            val type = data.getStringExtra (ScannerActivity.KEY_SCAN_RESULT_FORMAT)
            if (res != null && type != null) vm.addLoyalCard (selectedCardTypeId, res, type)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong ("selectedCardTypeId", selectedCardTypeId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let { selectedCardTypeId = it.getLong ("selectedCardTypeId", 0) }
        setContentView (R.layout.activity_add_loyalcard)
        Slidr.attach (this)
        initUI ()
        initVM ()
    }

}
