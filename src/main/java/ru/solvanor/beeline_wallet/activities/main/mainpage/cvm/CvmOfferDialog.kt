/*
 * Shows one CVM offer in a dialog: title, an optional fee, an optional learn-more link, either
 * detail rows or the subtitle, and an accept button only when the offer has an action. onCreate
 * builds the views through initUI and wires the buttons, and show fills them from the offer.
 * Accepting passes the offer to onAccept and then cancels the dialog.
 */
package ru.solvanor.beeline_wallet.activities.main.mainpage.cvm

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import kg.balance.commons.logger.EventData
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.cvm.CvmOffer
import ru.solvanor.beeline_wallet.entities.cvm.CvmOfferDetail

class CvmOfferDialog(context: Context, val offer: CvmOffer, private val onAccept: (offer: CvmOffer) -> Unit) : Dialog(context) {

    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var moreInfo: View
    private lateinit var cvmDialogDetails: LinearLayout
    private lateinit var feeBlock: View
    private lateinit var feePrice: TextView
    private lateinit var feePeriod: TextView
    private lateinit var buttonClose: Button
    private lateinit var buttonAccept: Button

    /**
     * Assigns every lateinit view; nothing may touch them before this runs from onCreate.
     */
    private fun initUI() {
        setContentView(R.layout.dialog_cvm_offer)

        window!!.setBackgroundDrawableResource(R.drawable.card_rounded_bg_12dp)

        titleView = findViewById(R.id.dialogTitle)
        subtitleView = findViewById(R.id.cvmOfferSubtitle)
        moreInfo = findViewById(R.id.cvmDialogLearnMore)
        cvmDialogDetails = findViewById(R.id.cvmDialogDetails)
        feeBlock = findViewById(R.id.cvmDialogFee)
        feePrice = findViewById(R.id.cvmDialogFeePrice)
        feePeriod = findViewById(R.id.cvmDialogFeePeriod)
        buttonClose = findViewById(R.id.dialogButtonClose)
        buttonAccept = findViewById(R.id.dialogButtonAccept)

        // Logs the offer's title and type before opening its url with ACTION_VIEW; show hides this
        // view when url is null.
        moreInfo.setOnClickListener {
            App.logEvent("CVM_Offer_More_Info", EventData("Name", offer.title), EventData("Type", offer.type))
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(offer.url)))
        }
    }

    /**
     * Inflates one row per detail without attaching it, then adds it to cvmDialogDetails, so each
     * row is attached exactly once.
     */
    private fun showDetails(details: List<CvmOfferDetail>) {
        for (item in details) {
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.dialog_cvm_offer_detail, cvmDialogDetails, false)
            val holder = CvmOfferDetailViewHolder(view)
            holder.bind(item)
            cvmDialogDetails.addView(view)
        }

        // The subtitle appears only when there are no detail rows to show.
        if (details.isEmpty()) {
            subtitleView.visibility = View.VISIBLE
            subtitleView.text = offer.subtitle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initUI()

        // The callback runs before cancel, while the dialog is still showing.
        buttonAccept.setOnClickListener {
            onAccept.invoke(offer)
            cancel()
        }
        buttonClose.setOnClickListener {
            cancel()
        }
    }

    /**
     * super.show comes first because on the first show it runs onCreate, which assigns the
     * lateinit views; setting them earlier would throw UninitializedPropertyAccessException.
     */
    override fun show() {
        super.show()

        titleView.text = offer.title
        moreInfo.visibility = if (offer.url == null) View.GONE else View.VISIBLE
        feeBlock.visibility = if (offer.fee != null) View.VISIBLE else View.GONE

        // The fee price and period are filled only when a fee exists; the block was already hidden
        // otherwise.
        offer.fee?.apply {
            feePrice.text = this.price.toString()
            feePeriod.text = context.getString(R.string.som_per_period_s, this.period)
        }

        if (offer.action != null) {
            buttonAccept.text = offer.action
            buttonAccept.visibility = View.VISIBLE
        } else {
            buttonAccept.visibility = View.GONE
        }

        showDetails(offer.details)
    }

    /**
     * Binds one detail's name and value into a row inflated by showDetails.
     */
    class CvmOfferDetailViewHolder(view: View) {
        val value = view.findViewById<TextView>(R.id.cvmOfferDetailValue)
        val name = view.findViewById<TextView>(R.id.cvmOfferDetailName)

        fun bind(detail: CvmOfferDetail) {
            value.text = detail.value
            name.text = detail.name
        }
    }
}
