/*
 * Shows the account screen by copying NewMainStore data into a MyAccountUI and turning UI
 * callbacks into screen launches and analytics events. Callers must run init with the store, which
 * subscribes to its LiveData with this fragment as lifecycle owner. Values therefore arrive only
 * once the fragment is started, after onCreateView has built myAccountUI. The cashBack observer
 * keeps sumOfCashBack current; that sum gates payment-method changes and is sent to
 * UseCashBackActivity, and a RESULT_OK return from that activity makes the store reload cashback.
 */
package ru.solvanor.beeline_wallet.fragments

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.main.NewMainStore
import ru.solvanor.beeline_wallet.activities.main.NewMainUIListener
import ru.solvanor.beeline_wallet.activities.myaccount.CashBackHistoryActivity
import ru.solvanor.beeline_wallet.activities.myaccount.HistoryActivity
import ru.solvanor.beeline_wallet.activities.myaccount.MyAccountAPIListener
import ru.solvanor.beeline_wallet.activities.myaccount.MyAccountUI
import ru.solvanor.beeline_wallet.activities.myaccount.MyAccountUiListener
import ru.solvanor.beeline_wallet.activities.myaccount.UseCashBackActivity

class MyAccountFragment : DisposableFragment(), MyAccountAPIListener, MyAccountUiListener {
    private lateinit var myAccountUI: MyAccountUI
    lateinit var listener: NewMainUIListener
    private lateinit var mainStore: NewMainStore
    /**
     * Holds the last cashback amount seen from the store and stays 0.0 until the first value
     * arrives.
     */
    private var sumOfCashBack = 0.0

    @RequiresApi(Build.VERSION_CODES.O)
    fun init(mainStore: NewMainStore): MyAccountFragment {
        this.mainStore = mainStore
        // Because the observers are tied to this fragment's lifecycle, they only fire while it is
        // started and stop when it is destroyed.
        mainStore.loadedExpenses.observe(this, Observer { expensesList -> myAccountUI.updatePieChart(expensesList) })
        mainStore.balance.observe(this, Observer { paymentMethod -> myAccountUI.showBalance(paymentMethod) })
        mainStore.pricePlan.observe(this, Observer { pricePlan -> myAccountUI.updatePricePlan(pricePlan!!) })
        mainStore.cashBack.observe(this, Observer { cashBack -> sumOfCashBack = cashBack!!.cashbackAmount; myAccountUI.updateCashBack(cashBack) })
        // A payment method change reaches the UI only when some cashback exists; while the sum is
        // 0.0 the change is ignored.
        mainStore.selectedPaymentMethod.observe(this, Observer { paymentMethod -> if (sumOfCashBack > 0) myAccountUI.changePaymentMethod(paymentMethod) })
        return this
    }

    override fun updatePieChart(firstDate: String, secondDate: String) { listener.updatePieChart(firstDate, secondDate) }
    /**
     * Request code 111 pairs with the check in onActivityResult, which reloads cashback after a
     * successful transfer.
     */
    override fun onClickUseCB() { App.logEvent("Cashback_Open_Transfer", "CASHBACK_OPEN_TRANSFER"); startActivityForResult(Intent(context, UseCashBackActivity::class.java).also { it.putExtra("sumOfCashBack", sumOfCashBack) }, 111) }
    override fun onMoreClick() { App.logEvent("Cashback_Open_History", "CASHBACK_OPEN_HISTORY"); startActivity(Intent(context, CashBackHistoryActivity::class.java)) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { super.onActivityResult(requestCode, resultCode, data); if (requestCode == 111 && resultCode == Activity.RESULT_OK) mainStore.loadCashBack() }

    /**
     * Maps the UI's 1-based position to the 0-based Position extra of HistoryActivity and logs a
     * different event in each case; for example, 2 opens index 1. Any other value does nothing.
     */
    override fun onOpenHistory(position: Int) {
        when (position) {
            1 -> {
                App.logEvent("LastHistory")
                startActivity(Intent(context, HistoryActivity::class.java).also { it.putExtra("Position", 0) })
            }
            2 -> {
                App.logEvent("payOfHistory")
                startActivity(Intent(context, HistoryActivity::class.java).also { it.putExtra("Position", 1) })
            }
            3 -> {
                App.logEvent("receipts")
                startActivity(Intent(context, HistoryActivity::class.java).also { it.putExtra("Position", 2) })
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.my_account_fragment, container, false)
        myAccountUI = MyAccountUI(this, requireContext())
        myAccountUI.init(this, root, disposables, childFragmentManager)
        return root
    }
}
