/*
 * Binds one loyalty card tile: a background image, an optional name caption and a barcode whose
 * number row shows only for the selected card. bind loads a remote image through Glide when a URL
 * exists. Otherwise it clears any earlier Glide load and shows the card's default drawable. It
 * then sets the barcode format, toggles the number row and sets the barcode text.
 */
package ru.solvanor.beeline_wallet.adapters.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syladex.barcode.generation.ui.BarcodeView
import com.bumptech.glide.Glide
import com.google.zxing.BarcodeFormat
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.LoyalCard2
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class LoyalCardViewHolder(view: View,
                                listener: ClickableHolderListener
): ClickableViewHolder(view, listener) {

    private val generator: BarcodeView = view.findViewById(R.id.loyal_cards_item_barcode_generator)
    private val barcodeBg: ImageView = view.findViewById(R.id.loyal_cards_item_barcode_bg)
    private val cardName: TextView = view.findViewById(R.id.cardName)
    private val whiteLine: LinearLayout = view.findViewById(R.id.loyal_cards_item_barcode_white_line)
    private val cardNumber: TextView = view.findViewById(R.id.cardNumber)

    /**
     * Hides only the number and the white line; the generator view keeps its current visibility.
     */
    private fun hideBarCode(){
        cardNumber.visibility = View.GONE
        whiteLine.visibility = View.GONE
    }

    private fun setBarCodeText(card: LoyalCard2){
        val number = card.card?.number ?: ""
        generator.setBarcodeText(number)
        cardNumber.text = number
    }

    private fun showBarCode(card: LoyalCard2){
        whiteLine.visibility = View.VISIBLE
        cardNumber.visibility = View.VISIBLE
    }

    fun bind(card: LoyalCard2, isCardSelected: Boolean) {
        // Reset first so a recycled tile keeps no old name; only cards using the generic
        // loyal_card drawable get their name as a caption.
        cardName.text = ""
        if (card.cardImageUrl != null) {
            Glide.with(barcodeBg.context)
                .load(card.cardImageUrl)
                .into(barcodeBg)
        } else {
            val defaultImage = card.defaultImage;
            if (defaultImage == R.drawable.loyal_card) {
                cardName.text = card.name
            }
            // Clearing cancels an earlier Glide request on this recycled view, so that request
            // cannot overwrite the default image later.
            Glide.with(barcodeBg.context).clear(barcodeBg)
            barcodeBg.setImageResource(defaultImage)
        }
        // The format string must match a BarcodeFormat constant name exactly, or valueOf throws; a
        // missing card falls back to CODABAR.
        generator.setBarcodeFormat(BarcodeFormat.valueOf(card.card?.format ?: "CODABAR"))
        if (isCardSelected) {
            showBarCode(card)
        } else {
            hideBarCode()
        }
        // Uses an empty number if card.card is null, as the format line above tolerates it.
        setBarCodeText(card)
    }

}
