/*
 * Fills one slider item with a payment method's details. The holder finds its child views once
 * when it is built. bind then picks the background drawable, colours and typefaces by account
 * type, and writes the balance, a caption and the account requisite. Types that carry a balance
 * show the amount split into a whole part and two fraction digits through showBalance; the other
 * types show a name or an add-card prompt. A holder can be bound again, so bind first hides the
 * elcart image and restores the balance text size before it applies the styling for the type.
 */
package ru.solvanor.beeline_wallet.activities.main.blocks.accountinfo

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

/**
 * The view and listener go on to ClickableViewHolder; this class itself only looks up the child
 * views and fills them in bind.
 */
class SliderAdapterViewHolder(view: View, listener: ClickableHolderListener) :
    ClickableViewHolder(view, listener) {
    val balanceWholeText = view.findViewById(R.id.account_balance_whole) as TextView
    val balanceFractionText = view.findViewById(R.id.account_balance_fraction) as TextView
    val sourceText = view.findViewById(R.id.account_source) as TextView
    val balanceLimit = view.findViewById(R.id.account_balance_limit) as View
    val backgroundImage = view.findViewById(R.id.account_info) as View
    val infoContainer = view.findViewById(R.id.account_info_container) as LinearLayout
    val elcart_image = view.findViewById(R.id.elcart_image) as View
    val number_requisite = view.findViewById(R.id.number_requisite) as TextView
    val account_info = view.findViewById(R.id.account_info) as LinearLayout
    /**
     * Read once at construction while the view still has its layout size; TextView.textSize
     * returns pixels, which is why bind restores it with COMPLEX_UNIT_PX.
     */
    private val defaultBalanceTextSize = balanceWholeText.textSize

    // Splits the formatted amount into the whole part (with comma) and the two fraction digits
    private fun showBalance(balance: Double) {
        val balanceString =
            String.format("%.2f", balance).replace('.', ',')
        // The whole part keeps the trailing comma. For example, 1234.5 formats to "1234,50",
        // giving "1234," and "50", and -0.5 gives "-0," and "50". If the default locale already
        // formats with a comma, the replace finds no dot and changes nothing.
        balanceWholeText.text = balanceString.substring(0, balanceString.length - 2)
        balanceFractionText.text = balanceString.substring(balanceString.length - 2)
    }

    /**
     * context is nullable, but every drawable branch dereferences it with !!, so bind throws if it
     * is called with a null context.
     */
    fun bind(paymentMethod: PaymentMethod, context: Context?) {
        elcart_image.visibility = View.GONE
        // This undoes the 12sp size that the NONE case sets, so a holder reused for a balance type
        // shows the amount at its layout size again.
        balanceWholeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultBalanceTextSize)
        // This when is an exhaustive expression over AccountType. Each branch styles the texts as
        // needed and evaluates to the drawable used as the container background.
        val drawable = when (paymentMethod.type) {
            AccountType.ELCART -> {
                sourceText.setTypeface(balanceWholeText.getTypeface(), Typeface.BOLD)
                sourceText.setTextColor(Color.parseColor("#FFFFFF"))
                balanceFractionText.setTextColor(Color.parseColor("#86C7F5"))
                number_requisite.setTypeface(number_requisite.getTypeface(), Typeface.NORMAL)
                number_requisite.setTextColor(Color.parseColor("#86C7F5"))
                balanceWholeText.setTextColor(Color.parseColor("#FFFFFF"))
                balanceWholeText.setTypeface(balanceWholeText.getTypeface(), Typeface.BOLD)
                // Only ELCART makes this image visible; it is hidden at the start of each binding.
                elcart_image.visibility = View.VISIBLE


                ContextCompat.getDrawable(context!!, R.drawable.elcart)
            }
            AccountType.BEELINE -> {
                sourceText.setTypeface(balanceWholeText.getTypeface(), Typeface.BOLD)
                sourceText.setTextColor(Color.parseColor("#000000"))
                balanceFractionText.setTextColor(Color.parseColor("#CB8703"))
                number_requisite.setTypeface(number_requisite.getTypeface(), Typeface.NORMAL)
                number_requisite.setTextColor(Color.parseColor("#CB8703"))
                balanceWholeText.setTextColor(Color.parseColor("#000000"))
                balanceWholeText.setTypeface(balanceWholeText.getTypeface(), Typeface.BOLD)
                ContextCompat.getDrawable(context!!, R.drawable.my_score)
            }
            AccountType.DOS -> {
                sourceText.setTypeface(balanceWholeText.getTypeface(), Typeface.BOLD)
                sourceText.setTextColor(Color.parseColor("#FFFFFF"))
                balanceFractionText.setTextColor(Color.parseColor("#39393B"))
                number_requisite.setTypeface(number_requisite.getTypeface(), Typeface.NORMAL)
                number_requisite.setTextColor(Color.parseColor("#909090"))
                balanceWholeText.setTextColor(Color.parseColor("#FFFFFF"))
                balanceWholeText.setTypeface(balanceWholeText.getTypeface(), Typeface.BOLD)

                ContextCompat.getDrawable(context!!, R.drawable.my__wallet)
            }
            AccountType.VISA -> {
                ContextCompat.getDrawable(context!!, R.drawable.visa)
            }
            AccountType.MASTERCARD -> {
                sourceText.setTypeface(balanceWholeText.getTypeface(), Typeface.BOLD)
                sourceText.setTextColor(Color.parseColor("#000000"))
                balanceFractionText.setTextColor(Color.parseColor("#909090"))
                number_requisite.setTypeface(number_requisite.getTypeface(), Typeface.NORMAL)
                number_requisite.setTextColor(Color.parseColor("#909090"))
                balanceWholeText.setTextColor(Color.parseColor("#000000"))
                balanceWholeText.setTypeface(balanceWholeText.getTypeface(), Typeface.BOLD)
                ContextCompat.getDrawable(context!!, R.drawable.master_card)
            }
            AccountType.NONE -> {
                ContextCompat.getDrawable(context!!, R.drawable.gost_card)
            }
        }
        // The background goes on infoContainer. The colours chosen above are picked to contrast
        // with that background.
        infoContainer.background = drawable


        // If a balance-bearing method has a null balance, it shows as "0," and "00" instead of
        // being left blank.
        if (paymentMethod.type.hasBalance) {
            showBalance(paymentMethod.balance ?: 0.0)
        } else {
            // nameRes is treated as a string resource id. For NONE the text is replaced straight
            // away with the add-card prompt.
            balanceWholeText.setText(paymentMethod.type.nameRes)

            if (paymentMethod.type == AccountType.NONE) {
                balanceWholeText.setText(balanceWholeText.context.getString(R.string.add_card))
                // Bold face and black colour set here for NONE are never reset by the other
                // branches, so a recycled holder bound to another type afterwards keeps them.
                balanceWholeText.textSize = 12F
                balanceWholeText.setTypeface(balanceWholeText.typeface, Typeface.BOLD)
                balanceWholeText.setTextColor(Color.parseColor("#000000"))
            }
            // The fraction is cleared so that a reused holder does not keep digits from an earlier
            // balance.
            balanceFractionText.text = ""
        }
        // VISA and NONE get an empty caption. Every other type gets its own label string.
        val sourceTextString = when (paymentMethod.type) {
            AccountType.BEELINE -> {
                sourceText.context.getString(R.string.my_account)
            }
            AccountType.MASTERCARD -> {
                sourceText.context.getString(R.string.mastercard)

            }

            AccountType.ELCART -> {
                sourceText.context.getString(R.string.elcart)
            }
            AccountType.DOS -> {

                sourceText.context.getString(R.string.electronic_wallet)
            }
            AccountType.VISA -> {
                ""
            }
            AccountType.NONE -> {
                ""
            }
        }
        sourceText.text = sourceTextString
        // Only BEELINE wraps the account in the my_account_s format string. ELCART, VISA,
        // MASTERCARD and DOS show the account as it is, and NONE shows nothing.
        val number_requisite1 = when (paymentMethod.type) {
            AccountType.BEELINE -> {
                sourceText.context.getString(R.string.my_account_s, paymentMethod.account)
            }

            AccountType.ELCART -> {
                paymentMethod.account
            }
            AccountType.VISA -> {
                paymentMethod.account
            }
            AccountType.MASTERCARD -> {
                paymentMethod.account
            }
            AccountType.DOS -> {
                paymentMethod.account
            }
            AccountType.NONE -> {
                ""
            }
        }
        number_requisite.text = number_requisite1
    }
}
