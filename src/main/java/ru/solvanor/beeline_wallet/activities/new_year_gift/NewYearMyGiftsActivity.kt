/*
 * Lists the gifts belonging to the registered phone number and opens a dialog for the one tapped.
 * onCreate observes the ViewModel's gift list, and onStart asks the ViewModel to fetch, so every
 * return to the foreground reloads the list and the observer redraws it. An empty result shows a
 * placeholder; otherwise the gifts go into a freshly built adapter. The activity itself is the
 * adapter's click listener, and an options menu item opens an external rules page.
 */
package ru.solvanor.beeline_wallet.activities.new_year_gift

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.r0adkll.slidr.Slidr

import kg.balance.commons.logger.EventData

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity
import ru.solvanor.beeline_wallet.adapters.NewYearGiftAdapter
import ru.solvanor.beeline_wallet.fragments.new_year_gift.FragmentDialogGift
import ru.solvanor.beeline_wallet.new_year_event.NewYearGift
import ru.solvanor.beeline_wallet.view_models.NewYearGiftViewModel

class NewYearMyGiftsActivity : ToolbarActivity(), NewYearGiftAdapter.OnClickListener {

    private lateinit var viewModel: NewYearGiftViewModel
    private lateinit var adapter: NewYearGiftAdapter

    private fun initRecyclerView(gifts: List<NewYearGift>) {
        // A new adapter is built on every emission, so the list always reflects the latest fetch.
        adapter = NewYearGiftAdapter(this)

        // Sorting by giftType follows the declaration order of the GiftType enum, grouping gifts
        // of the same type together.
        adapter.setData(gifts.sortedBy { it.giftType })

        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<ViewGroup>(R.id.recycler_view).visibility = View.VISIBLE
    }

    private fun showPlaceholder() {
        findViewById<View>(R.id.emptyGiftsPlaceholder).visibility = View.VISIBLE
        findViewById<ViewGroup>(R.id.recycler_view).visibility = View.GONE
    }

    override fun onBackPressed() {
        // Back opens the main screen instead of only closing this one.
        startActivity(Intent(this, NewMainActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Slidr.attach(this)
        // Runs before the ViewModel exists and before onStart reads
        // GlobalContext.numberPhoneRegistration.
        GlobalContext.initContext(this)
        setContentView(R.layout.activity_new_year_my_gifts)

        viewModel = ViewModelProvider(this).get(NewYearGiftViewModel::class.java)

        viewModel.myGiftsLiveData.observe(this, { gifts ->
            findViewById<ProgressBar>(R.id.myGiftsProgress).visibility = View.GONE

            if (gifts.isEmpty()) {
                showPlaceholder()
            } else {
                initRecyclerView(gifts)
            }

        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.info_menu, menu)
        return true
    }

    override fun onGiftClicked(gift: NewYearGift?) {
        // The event is logged even when gift is null; the dialog opens only for a non-null gift.
        App.logEvent("Open_Gift_Description", EventData("From", "My Gifts"))
        if (gift != null) {
            // Same type-to-picture mapping as NewYearGiftActivity: PREDICTION gives the cake,
            // PHONE the phone, anything else the generic gift.
            val image = when (gift.giftType) {
                NewYearGift.GiftType.PREDICTION -> R.drawable.new_year_cake_placeholder
                NewYearGift.GiftType.PHONE -> R.drawable.new_year_phone_placeholder
                else -> R.drawable.new_year_gift_placeholder
            }

            // A null title or description is passed to the dialog as an empty string.
            val fragment = FragmentDialogGift(gift.title ?: "", gift.description ?: "", image)

            fragment.show(supportFragmentManager, "gift")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the info item is handled here; it opens the rules page through ACTION_VIEW, and
        // every other item goes to the superclass.
        if (item.itemId == R.id.optionInfo) {
            val i = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://gifts.example/new_year_rules")
            )
            startActivity(i)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // Fetching in onStart rather than onCreate refreshes the list each time the screen becomes
        // visible again.
        viewModel.fetchMyGifts(GlobalContext.numberPhoneRegistration)
    }

}
