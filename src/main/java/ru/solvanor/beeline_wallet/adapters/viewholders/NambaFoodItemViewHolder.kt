/*
 * Binds one dish row of a catalogue: title, price, image, and either an add button or a plus/minus
 * counter depending on how many of the dish the current order holds. Click handlers are attached
 * once in init and read adapterPosition at click time, so listeners get the row's current index
 * rather than the one it had at bind time. The parent object's image is the fallback picture. A
 * NambaFoodCure that needs a receipt hides every ordering control.
 */
package ru.solvanor.beeline_wallet.adapters.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodCure
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodItem
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodObject
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodOrder
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class NambaFoodItemViewHolder(view: View,
                              listener: ClickableHolderListener,
                              val parent: NambaFoodObject,
                              val onPlusClickListener: ClickableHolderListener,
                              val onMinusClickListener: ClickableHolderListener)
    : ClickableViewHolder(view, listener) {
    private val title = view.findViewById<TextView>(R.id.namba_food_dish_item_title)
    private val price = view.findViewById<TextView>(R.id.namba_food_dish_item_price)
    private val image = view.findViewById<ImageView>(R.id.namba_food_dish_item_image)
    private val addBtn = view.findViewById<View>(R.id.namba_food_dish_item_add_btn)
    private val plusBtn = view.findViewById<View>(R.id.namba_food_dish_item_plus_btn)
    private val minusBtn = view.findViewById<View>(R.id.namba_food_dish_item_minus_btn)
    private val count = view.findViewById<TextView>(R.id.namba_food_dish_item_count)
    private val byReceiptText = view.findViewById<TextView>(R.id.namba_food_dish_item_by_receipt)
    private val changeCountBtnsBlock = view.findViewById<View>(R.id.namba_food_dish_item_change_count_btns)

    init {
        // The add button and the plus button call the same listener, so to the caller adding the
        // first unit is the same event as incrementing.
        addBtn.setOnClickListener { onPlusClickListener.onItemClick(adapterPosition) }
        plusBtn.setOnClickListener { onPlusClickListener.onItemClick(adapterPosition) }
        minusBtn.setOnClickListener { onMinusClickListener.onItemClick(adapterPosition) }
        itemView.setOnClickListener { listener.onItemClick(adapterPosition) }
    }

    fun bind(item: NambaFoodItem, order: NambaFoodOrder?) {
        title.text = item.title
        price.text = "${price.context.getString(R.string.soms_short, item.price.toString())}"
        // If the item image is null or blank, the parent's image is loaded instead, so every row
        // makes an image request.
        if (item.image != null && !item.image!!.isBlank())
            Glide.with(image.context).load(item.image).into(image)
        else
            Glide.with(image.context).load(parent.image).into(image)
        // With no order, or with an ordered count of 0 or less, the row shows the add button; a
        // count of 3 shows the counter with the text "3".
        val orderedItem = order?.getItem(item)
        if (orderedItem != null && orderedItem.count > 0) {
            addBtn.visibility = View.GONE
            changeCountBtnsBlock.visibility = View.VISIBLE
            count.text = orderedItem.count.toString()
        }
        else {
            addBtn.visibility = View.VISIBLE
            changeCountBtnsBlock.visibility = View.GONE
        }
        // This check runs after the count branch and overrides it, so a receipt-only item hides
        // both the add button and the counter, even when it is already in the order.
        if (item is NambaFoodCure && item.needReceipt) {
            byReceiptText.visibility = View.VISIBLE
            changeCountBtnsBlock.visibility = View.GONE
            addBtn.visibility = View.GONE
        }
        else
            byReceiptText.visibility = View.GONE
    }
}
