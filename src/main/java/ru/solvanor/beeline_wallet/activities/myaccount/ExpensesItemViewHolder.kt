/*
 * Holds the views of one expense row and fills them from an Expenses entity: a colored circle, the
 * category name and the amount.
 */
package ru.solvanor.beeline_wallet.activities.myaccount

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.mikhaellopez.circleview.CircleView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.Expenses
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class ExpensesItemViewHolder(view: View, listener: ClickableHolderListener) :
    ClickableViewHolder(view,listener){

    val colorOfExpense: CircleView = view.findViewById(R.id.colorOfExpense)
    val textOfExpense: TextView = view.findViewById(R.id.textOfExpense)
    val amountOfSum: TextView = view.findViewById(R.id.amountOfSum)

    fun bind(expense: Expenses){
        val color = expense.color
        // A null or empty color falls back to the fixed blue. Any other string goes to
        // Color.parseColor, which throws IllegalArgumentException if it cannot parse it.
        if (color == null || color.isEmpty()) {
            colorOfExpense.circleColor = Color.parseColor("#0094FF")
        }
        else {
            colorOfExpense.circleColor = Color.parseColor(expense.color)
        }
            textOfExpense.text = expense.categoryName
            // The amount is shown through toString, with no formatting or currency sign.
            amountOfSum.text = expense.amount.toString()
    }
}
