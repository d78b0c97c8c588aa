/*
 * Shows the cart for one cafe and gets a server-side price calculation whenever the cart changes.
 * The order lives in a global map keyed by cafe id, so the same order object is shared with other
 * screens and survives leaving this one. Every add, remove or resume goes through invalidateCart,
 * which refreshes the balance line and the list, then calls calculate. Checkout is possible only
 * after a calculation has arrived. initParams must run before initUI because the adapter is built
 * from the cafe object.
 */
package ru.solvanor.beeline_wallet.activities.nambafood

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import kg.balance.commons.logger.EventData
import retrofit2.Response
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.adapters.NambaFoodCartAdapter
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.dialogs.listeners.NambaFoodDialogListener
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodItem
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodObject
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodOrder
import ru.solvanor.beeline_wallet.entities.nambafood.responses.NambaFoodCalculation
import ru.solvanor.beeline_wallet.plugins.nambafood.NambafoodJWTGenerator

class NambaFoodCartActivity : ToolbarActivity(), NambaFoodDialogListener {
    private lateinit var recyclerView: RecyclerView
    private lateinit var nambaFoodObject: NambaFoodObject
    private lateinit var order: NambaFoodOrder
    private lateinit var availableSum: TextView
    private lateinit var adapter: NambaFoodCartAdapter
    private lateinit var nextButton: Button

    /**
     * Last successful calculation; proceedToOrder passes it on to checkout. calculate does not
     * clear it.
     */
    private var calculation: NambaFoodCalculation? = null

    private var calculateRequest: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nambafood_cart)
        initParams()
        initUI()
        setTitle(R.string.make_order)
    }

    private fun initUI() {
        recyclerView = findViewById(R.id.activity_nambafood_cart_recycler)
        availableSum = findViewById(R.id.activity_nambafood_cart_available_sum)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = NambaFoodCartAdapter(nambaFoodObject, this)
        recyclerView.adapter = adapter
        nextButton = findViewById(R.id.activity_nambafood_cart_next)
        nextButton.setOnClickListener { proceedToOrder() }
    }

    override fun onItemAddClick(item: NambaFoodItem) {
        // The returned value is not kept, so this line relies on the operator changing the shared
        // order.
        order + item
        invalidateCart()
    }

    override fun onItemRemoveClick(item: NambaFoodItem) {
        order - item
        invalidateCart()
    }

    /**
     * Disables checkout and clears the adapter's calculation before the request, so an old total
     * is not shown against changed items.
     */
    private fun calculate() {
        nextButton.isEnabled = false
        adapter.calculation = null
        // The adapter's last row is refreshed here and again on success.
        adapter.notifyItemChanged(adapter.itemCount - 1)
        calculateRequest?.dispose()
        val request = App.nambaFoodAPI
            .calculate("YOUR_NAMBAFOOD_API_KEY", NambafoodJWTGenerator.calculationToken(order))
            .compose(ObserveOnMainThread())
            .subscribeBy(onError = this::onCalculateError, onNext = this::onCalculateSuccess)
        calculateRequest = request
        disposables += request
    }

    private fun onCalculateError(err: Throwable) {
        err.printStackTrace()
        Toast.makeText(this, R.string.cannot_calculate_order, Toast.LENGTH_SHORT).show()
        // Any network error closes the cart screen instead of keeping the stale list.
        finish()
    }

    private fun onCalculateSuccess(response: Response<NambaFoodCalculation>) {
        // A non-2xx reply or an empty body leaves the button disabled and shows no message.
        if (response.isSuccessful && response.body() != null) {
            calculation = response.body()
            adapter.calculation = response.body()
            adapter.notifyItemChanged(adapter.itemCount - 1)
            nextButton.isEnabled = true
        }
    }

    private fun invalidateCart() {
        val service = CacheHelper.getActivePaymentMethod(this)
        if (service.type.hasBalance) {
            // The balance is floored to whole soms, for example 123.9 becomes "123". A null
            // balance shows as 0.
            availableSum.text = getString(R.string.soms, Math.floor(service.balance ?: 0.0).toInt().toString())
        } else {
            availableSum.text = "-"
        }
        // Removing the last item, or resuming with an empty cart, closes the screen instead of
        // calculating.
        if (order.itemsList().isNotEmpty()) {
            adapter.items = order.itemsList()
            adapter.order = order
            adapter.notifyItemsChanged()
            calculate()
        } else {
            finish()
        }
    }

    /**
     * Runs on every return to this screen, so the balance and a fresh calculation are reloaded
     * each time.
     */
    override fun onResume() {
        super.onResume()
        invalidateCart()
    }

    private fun initParams() {
        // The caller must pass extras with the cafe under "nambafood_cafe", or `!!` throws.
        val params = intent.extras!!
        nambaFoodObject = params["nambafood_cafe"] as NambaFoodObject
        order = getCart()
    }

    private fun proceedToOrder() {
        val currCalc = calculation
        if (currCalc != null) {
            val intent = Intent(this, NambaFoodOrderActivity::class.java)
            val params = this.intent.extras!!
            intent.putExtra("service", params["service"] as Service)
            intent.putExtra("nambafood_cafe", nambaFoodObject)
            // The whole calculation object is sent under this key, not only an id.
            intent.putExtra("nambafood_calculation_id", currCalc)
            startActivity(intent)
            // Logs the calculated total, not a sum taken from the items.
            App.logEvent("Namba_Food_Checkout", EventData("Sum", currCalc.total))
        } else {
            Toast.makeText(this, R.string.wait_for_calculation, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Creates an empty order the first time a cafe id is seen. Later calls for the same cafe
     * return that same instance.
     */
    private fun getCart(): NambaFoodOrder {
        val map = (GlobalContext.nambaFoodCart)
        if (!map.containsKey(nambaFoodObject.id))
            map[nambaFoodObject.id] = NambaFoodOrder(nambaFoodObject.id)
        return map[nambaFoodObject.id]!!
    }
}
