/*
 * Shows the user's loyalty cards in a list, lets one card be toggled as selected, and opens
 * screens for adding and deleting cards. onCreate builds the views and adapter before subscribing
 * to the view model, because the observers write into the adapter and the progress dialog. Every
 * resume asks for the card list again. When card types arrive they are passed back to the view
 * model to sync old cards, a progress dialog follows that sync, and a successful sync reloads the
 * list once more. Each new list refreshes the adapter and the options menu.
 */
package ru.solvanor.beeline_wallet.activities.loyalcards

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.r0adkll.slidr.Slidr
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.adapters.LoyalCardsAdapter
import ru.solvanor.beeline_wallet.entities.LoyalCard2
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener

/**
 * Registers itself as the adapter's click listener, so card taps arrive in onAdapterItemClick.
 */
class LoyalCardsActivity : ToolbarActivity(), OnAdapterItemClickListener<LoyalCard2> {


    /**
     * Must run before initVM and before any menu preparation, since both read the lateinit fields
     * assigned here.
     */
    private fun initUI() {

        progress = CustomProgressFragmentDialog(this)

        emptyView = findViewById(R.id.activity_loyalccards_empty)

        adapter = LoyalCardsAdapter()


        recycler = findViewById(R.id.activity_loyal_cards_recycler)

        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        // The adapter gets its RecyclerView and empty view so it can switch between the two
        // itself.
        adapter.recyclerView = recycler
        adapter.emptyElementsView = emptyView
        adapter.listener = this


        findViewById<View>(R.id.activity_loyal_cards_add_btn).setOnClickListener { onAddCardClick() }

    }


    /**
     * These are assigned only in initUI; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recycler: RecyclerView
    private lateinit var adapter: LoyalCardsAdapter
    private lateinit var emptyView: View
    private lateinit var progress: CustomProgressFragmentDialog


    private fun initVM() {

        vm.loyalCards.observe(this, Observer {
            adapter.items = it
            adapter.notifyItemsChanged()
            // Makes onPrepareOptionsMenu run again so the delete item follows the new list size,
            // for example hiding once the last card is gone.
            invalidateOptionsMenu()
        })
        vm.loyalCardTypes.observe(this, Observer {
            // Each emitted type list starts an old-card sync, whose progress and result come back
            // through the next two observers.
            vm.syncOldCards(it)
        })

        vm.oldCardsSyncProgress.observe(this, Observer {
            if (it)
                progress.show()
            else
                progress.dismiss()
        })

        vm.oldCardSyncResult.observe(this, Observer {
            if (it)
                // Only a successful sync reloads the list; on false the list shown stays as it
                // was.
                vm.loadLoyalCards()
        })

    }


    private fun onAddCardClick() {
        startActivity(Intent(this, AddLoyalCardActivity::class.java))
    }


    /**
     * Scoped to this activity, so the same view model and its LiveData outlive configuration
     * changes.
     */
    private val vm by viewModels<LoyalCardsActivityViewModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loyalcards)

        // Lets the user close the screen with a swipe gesture.
        Slidr.attach(this)

        initUI()

        initVM()

    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        MenuInflater(this).inflate(R.menu.loyal_cards_menu, menu)

        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.action_delete) {
            startActivity(Intent(this, DeleteLoyalCardActivity::class.java))
        }

        return super.onOptionsItemSelected(item)
    }


    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {

        // Delete is offered only when the adapter holds at least one card.
        menu?.findItem(R.id.action_delete)?.isVisible = adapter.items.isNotEmpty()

        return super.onPrepareOptionsMenu(menu)
    }


    override fun onResume() {
        super.onResume()
        // Also runs right after onCreate, so cards added or deleted in the child screens show up
        // on return.
        vm.loadLoyalCards()
    }


    // Clicking the selected card deselects it, otherwise the clicked card becomes selected
    override fun onAdapterItemClick(item: LoyalCard2) {

        // For the third card the position is 2; tapping it again compares 2 with 2 and clears the
        // selection to -1.
        val position = adapter.items.indexOf(item)

        if (adapter.selectedCard == position)
            adapter.selectedCard = -1
        else
            adapter.selectedCard = position

        // Redraws the rows so both the old and the new selection change on screen.
        adapter.notifyItemsChanged()
    }

}
