/*
 * Shows a reusable pop-up with one food item's picture, title, description and price, and hands
 * the item to the listener when the user taps add. The constructor inflates the layout, builds the
 * AlertDialog once and wires the close and add buttons. show() then fills the views for a given
 * item and opens the dialog. show() must run before any add tap, because the add handler reads the
 * item that show() stores.
 */
package ru.solvanor.beeline_wallet.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.dialogs.listeners.NambaFoodDialogListener
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodCure
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodItem
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodObject

class NambaFoodItemInfoDialog(context: Context, private val listener: NambaFoodDialogListener) {

    private val dialog: AlertDialog
    private val image: ImageView
    private val title: TextView
    private val price: TextView
    private val description: TextView
    private val addBtn: View

    /**
     * Set only by show(); it stays uninitialized until the first show() call, and later calls
     * replace it.
     */
    private lateinit var item: NambaFoodItem

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_namba_food_item, null)
        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        builder.setCancelable(true)
        this.dialog = builder.create()
        // A transparent window background means only the inflated layout's own background is
        // drawn.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        image = view.findViewById(R.id.dialog_namba_food_item_img)
        title = view.findViewById(R.id.dialog_namba_food_item_name)
        price = view.findViewById(R.id.dialog_namba_food_item_price)
        description = view.findViewById(R.id.dialog_namba_food_item_description)
        addBtn = view.findViewById(R.id.dialog_namba_food_item_add_button)

        view.findViewById<View>(R.id.dialog_namba_food_item_close_button).setOnClickListener {
            this.dismiss()
        }
        addBtn.setOnClickListener {
            listener.onItemAddClick(item)
            this.dismiss()
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun show(parent: NambaFoodObject, item: NambaFoodItem) {
        this.item = item

        // A missing or blank item image falls back to the parent object's image, so an image of "
        // " loads parent.image instead.
        if (item.image != null && !item.image.isNullOrBlank()) {
            Glide.with(image.context).load(item.image).into(image)
        } else {
            Glide.with(image.context).load(parent.image).into(image)
        }

        title.text = item.title
        description.text = item.description
        price.text = image.context.getString(R.string.soms, item.price.toString())

        // A NambaFoodCure with needReceipt set hides the add button, so it cannot be added here.
        // Every other item sets the button back to visible, which undoes a hide left over from an
        // earlier show() on this same instance.
        if (item is NambaFoodCure && item.needReceipt)
            addBtn.visibility = View.GONE
        else
            addBtn.visibility = View.VISIBLE

        dialog.show()
    }
}
