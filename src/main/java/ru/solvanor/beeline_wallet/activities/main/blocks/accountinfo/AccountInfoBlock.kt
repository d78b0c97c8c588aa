/*
 * Shows the selected payment method in an account info view: either its balance split into whole
 * and fractional parts, or its type name, along with a source label and a limit label that only
 * appears for BEELINE. Call init first to bind the views and forward taps on the container to the
 * listener. updateInfo redraws everything from one PaymentMethod, and setRefreshing swaps the info
 * area with the progress view while loading.
 */
package ru.solvanor.beeline_wallet.activities.main.blocks.accountinfo

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.entities.PaymentMethod

class AccountInfoBlock(val listener: AccountInfoBlockListener) {
    private lateinit var infoContainer: View
    private lateinit var sourceText: TextView
    private lateinit var caretDownIco: View
    private lateinit var balanceWholeText: TextView
    private lateinit var balanceFractionText: TextView
    private var progress: View? = null
    private var balanceLimit: TextView? = null


    /**
     * Formats to two decimals and splits off the last three characters, so 1234.5 becomes
     * "1234,50", shown as "1234" and ",50".
     */
    private fun showBalance(d: Double) {
        val balance = String.format("%.2f", d).replace('.', ',')
        balanceWholeText.text = balance.substring(0, balance.length - 3)
        balanceFractionText.text = balance.substring(balance.length - 3)
    }

    private fun showLimit(paymentMethod: PaymentMethod) {
        balanceLimit?.isVisible = paymentMethod.type == AccountType.BEELINE
    }

    /**
     * Must run before updateInfo or setRefreshing, since reading an unset lateinit view throws
     * UninitializedPropertyAccessException.
     */
    fun init(root: View) {
        infoContainer = root.findViewById(R.id.account_info_container)
        progress = root.findViewById(R.id.account_info_progress)
        sourceText = root.findViewById(R.id.account_source)
        caretDownIco = root.findViewById(R.id.caret_down)
        balanceWholeText = root.findViewById(R.id.account_balance_whole)
        balanceFractionText = root.findViewById(R.id.account_balance_fraction)
        balanceLimit = root.findViewById(R.id.account_balance_limit)

        root.findViewById<View>(R.id.account_info_container).setOnClickListener {
            listener.onAccountClick()
        }
    }

    /**
     * Does nothing if the layout has no progress view. INVISIBLE keeps the info area's space, so
     * the layout does not jump.
     */
    fun setRefreshing(updating: Boolean) {
        progress?.let {
            if (updating) {
                it.visibility = View.VISIBLE
                infoContainer.visibility = View.INVISIBLE
            } else {
                it.visibility = View.GONE
                infoContainer.visibility = View.VISIBLE
            }
        }
    }

    fun updateInfo(paymentMethod: PaymentMethod) {
        if (paymentMethod.type.hasBalance) {
            // A missing balance is shown as 0,00.
            showBalance(paymentMethod.balance ?: 0.0)
        } else {
            balanceWholeText.setText(paymentMethod.type.nameRes)
            balanceFractionText.text = ""
        }
        showLimit(paymentMethod)
        // The when has no else branch, so a new AccountType constant will not compile until a
        // label is added here.
        sourceText.text =
            when (paymentMethod.type) {
                AccountType.NONE -> sourceText.context.getString(R.string.not_selected)
                AccountType.ELCART -> sourceText.context.getString(R.string.elcart_s, paymentMethod.account)
                AccountType.VISA -> sourceText.context.getString(R.string.visa_s, paymentMethod.account)
                AccountType.MASTERCARD -> sourceText.context.getString(R.string.mastercard_s, paymentMethod.account)
                AccountType.BEELINE -> sourceText.context.getString(R.string.my_account)
                AccountType.DOS -> sourceText.context.getString(R.string.electronic_wallet)
            }
    }
}
