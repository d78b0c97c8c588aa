/*
 * Fills a cart totals row from a NambaFoodCalculation, or shows a progress indicator while no
 * calculation is available. Each bind call sets the visibility of both progress and infoBlock, so
 * a recycled holder switches cleanly between the loading and loaded states. The optional
 * container, discount and commission rows are shown or hidden from their own amounts.
 */
package ru.solvanor.beeline_wallet.adapters.viewholders

import android.view.View
import android.widget.TextView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.nambafood.responses.NambaFoodCalculation
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class NambaFoodCartTotalsViewHolder(view: View, listener: ClickableHolderListener) :
    ClickableViewHolder(view, listener) {

    private val foodSum = view.findViewById<TextView>(R.id.cart_totals_item_food_sum)
    private val containerSum = view.findViewById<TextView>(R.id.cart_totals_item_container_sum)
    private val containerBlock = view.findViewById<View>(R.id.cart_totals_item_container_block)
    private val deliverySum = view.findViewById<TextView>(R.id.cart_totals_item_delivery_sum)
    private val discountSum = view.findViewById<TextView>(R.id.cart_totals_item_discount_sum)
    private val discountBlock = view.findViewById<View>(R.id.cart_totals_item_discount_block)
    private val comission = view.findViewById<TextView>(R.id.cart_totals_item_commission)
    private val comissionBlock = view.findViewById<View>(R.id.cart_totals_item_commission_block)
    private val totalSum = view.findViewById<TextView>(R.id.cart_totals_item_total_sum)
    private val infoBlock = view.findViewById<View>(R.id.cart_totals_item_info)
    private val progress = view.findViewById<View>(R.id.cart_totals_item_progress)

    fun bind(calc: NambaFoodCalculation?) {
        // A null calculation means the totals are still loading: only the progress view shows, and
        // the sum texts from an earlier bind stay set but are hidden.
        if (calc == null)
        {
            progress.visibility = View.VISIBLE
            infoBlock.visibility = View.GONE
        }
        else {
            foodSum.text = calc.orderSum.toString()
            containerSum.text = calc.containerSum.toString()
            // A containerSum of 0 still shows the block; only a negative value such as -1 hides
            // it.
            containerBlock.visibility = if (calc.containerSum > -1) View.VISIBLE else View.GONE
            // Delivery is truncated toward zero before display, so 150.9 shows as 150, while the
            // other sums print their values as they are.
            deliverySum.text = calc.deliverySum.toInt().toString()
            totalSum.text = calc.total.toString()
            // The minus sign is added by hand, so 20 shows as "-20"; the next line hides the block
            // unless the amount is positive.
            discountSum.text = "-" + calc.orderDiscountSum.toString()
            discountBlock.visibility =
                if (calc.orderDiscountSum > 0) View.VISIBLE else View.GONE
            comission.text = calc.commission.toString()
            comissionBlock.visibility =
                if (calc.commission > 0) View.VISIBLE else View.GONE
            progress.visibility = View.GONE
            infoBlock.visibility = View.VISIBLE
        }
    }
}
