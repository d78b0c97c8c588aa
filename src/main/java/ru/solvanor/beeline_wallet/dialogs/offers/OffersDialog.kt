/*
 * Shows a non-cancelable AlertDialog listing offers that must all be ticked before accepting. The
 * constructor inflates the layout, wraps the offers as Selectable items and builds the list, with
 * the dialog acting as its own rows' listener. Each checkbox click flips that item's flag, redraws
 * the list and rechecks whether every item is ticked, which is the only thing that enables accept.
 * Accept dismisses the dialog and then calls onAgree. Callers must call show to display it.
 */
package ru.solvanor.beeline_wallet.dialogs.offers

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.WebViewActivity
import ru.solvanor.beeline_wallet.entities.Offer
import ru.solvanor.beeline_wallet.entities.wrappers.Selectable

class OffersDialog(context: Context, _offers: List<Offer>, private val onAgree: () -> Unit) : OnOfferClickListener {
    private val dialog: AlertDialog
    private lateinit var adapter: OffersAdapter
    private val offers: List<Selectable<Offer>>
    private lateinit var btnAccept: Button
    private lateinit var recylcerView: RecyclerView

    init {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.dialog_offers, null)

        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        // Back press or an outside tap cannot close it, so accept is the only way out.
        builder.setCancelable(false)

        dialog = builder.create()
        offers = Selectable.wrapList(_offers)

        initUI(view)
    }

    private fun initUI(view: View) {
        adapter = OffersAdapter(this, offers)

        recylcerView = view.findViewById(R.id.offersRecyclerView)
        recylcerView.adapter = adapter

        btnAccept = view.findViewById(R.id.acceptBtn)
        btnAccept.setOnClickListener {
	        // Dismisses before running onAgree, so the callback runs with the dialog already
	        // closed.
	        dismiss()
	        onAgree()
        }

        btnAccept.isEnabled = false
        // all() is true on an empty list, so with no offers the button is enabled immediately.
        updateAcceptButton()
    }

    private fun updateAcceptButton() {
        val isAllSelected = offers.all { it.selected }
        btnAccept.isEnabled = isAllSelected
    }

    fun dismiss() {
        dialog.dismiss()
    }

    override fun onCheckboxClick(position: Int) {
        // Ignores clicks from rows that no longer have a position.
        if (position != RecyclerView.NO_POSITION) {
            val item = offers[position]
            offers[position].selected = !item.selected
            adapter.notifyDataSetChanged()
            updateAcceptButton()
        }
    }

    override fun onClickLink(position: Int) {
        if (position != RecyclerView.NO_POSITION) {
            val offerUrl = offers[position].item.offerUrl
            // Relative offer links are resolved against the site root
            val fullOfferUrl = if (!offerUrl.startsWith("http")) "https://wallet.example/" + offerUrl else offerUrl
            WebViewActivity.openWith(dialog.context, fullOfferUrl, offers[position].item.name)
        }
    }

    fun show() {
        dialog.show()
    }
}
