/*
 * Shows the user's loyal cards and deletes the one they confirm. onCreate binds the layout, sets
 * the header texts and the adapter, then registers observers and asks the view model for the
 * cards. A click opens a confirm dialog. The delete result either closes the screen with a success
 * toast or keeps it open with an error toast.
 */
package ru.solvanor.beeline_wallet.activities.loyalcards

import android.content.DialogInterface
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.r0adkll.slidr.Slidr
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.adapters.LoyalCardsAdapter
import ru.solvanor.beeline_wallet.entities.LoyalCard2
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.utils.DialogUtils
import ru.solvanor.beeline_wallet.views.recycler.MyRecyclerView
import ru.solvanor.beeline_wallet.views.toast

class DeleteLoyalCardActivity : ToolbarActivity(), OnAdapterItemClickListener<LoyalCard2> {

    private val vm: LoyalCardsActivityViewModel by viewModels()

    private var adapter = LoyalCardsAdapter ()

    private lateinit var title: TextView
    private lateinit var subtitle: TextView

    private fun deleteCard (cardId: Long) {
        vm.deleteLoyalCard (cardId)
    }

    private fun initUI () {
        title = findViewById (R.id.pageHeader)
        subtitle = findViewById (R.id.pageDescription)

        title.setText (R.string.remove_card)
        subtitle.setText (R.string.choose_loyal_card_to_remove)


        findViewById<MyRecyclerView> (R.id.activity_loyal_cards_recycler).apply {
            // The qualified reference is needed because adapter inside apply means the recycler's
            // own property.
            adapter = this@DeleteLoyalCardActivity.adapter
        }.also {
            // The adapter also receives this same recycler and the empty-state layout from this
            // screen.
            adapter.recyclerView = findViewById<MyRecyclerView>(R.id.activity_loyal_cards_recycler)
            adapter.emptyElementsView = findViewById<LinearLayout>(R.id.activity_loyalccards_empty)
            adapter.listener = this
        }
    }

    private fun initVM () {
        vm.loyalCards.observe (this) {
            adapter.items = it
            adapter.notifyItemsChanged()
        }
        vm.deleteLoyalCardResult.observe (this) {
            // True closes the screen; false leaves the list open so the user can choose another
            // card.
            if (it) {
                toast (R.string.deleted_successfully)
                finish ()
            } else toast (R.string.something_went_wrong)
        }
        // Requested only after both observers are registered.
        vm.loadLoyalCards()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView (R.layout.activity_loyalcards)
        Slidr.attach (this)
        initUI ()
        initVM ()
    }

    override fun onAdapterItemClick(item: LoyalCard2) {
        DialogUtils.openConfirmDialog (this, R.string.wanna_delete_loyal_card, DialogInterface.OnClickListener {
            dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    // Only the positive button deletes, and a null card or null id throws here.
                    deleteCard (item.card!!.id!!)
                }
            }
        })
    }

}
