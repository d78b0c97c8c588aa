/*
 * Shows one food venue's menu. Subclasses supply the venue data, the item adapter and the item
 * loading, and this base class wires up the shared header, tag tabs, search box and cart button.
 * onCreate runs initParams, initUI and updateData in that order, and onStart reloads the items
 * each time the screen becomes visible. The cart lives in GlobalContext.nambaFoodCart under
 * objectId, so add and remove clicks change that shared order, and invalidateCart then refreshes
 * the button and notifies the subclass. The cart screen can only be opened while the venue's
 * work-time string says the venue is open.
 */
package ru.solvanor.beeline_wallet.activities.nambafood

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout

import java.util.Calendar
import java.util.regex.Pattern

import kg.balance.commons.logger.EventData

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.DisposableActivity
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.dialogs.listeners.NambaFoodDialogListener
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodItem
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodObject
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodOrder
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodTag
import ru.solvanor.beeline_wallet.extensions.setVisible
import ru.solvanor.beeline_wallet.listeners.OnTabSelectedListener
import ru.solvanor.beeline_wallet.utils.TextUtil

abstract class NambaFoodInnerActivity : DisposableActivity(), NambaFoodDialogListener {

    protected lateinit var progress: CustomProgressFragmentDialog

    private lateinit var title: TextView
    private lateinit var workTime: TextView
    private lateinit var deliveryCost: TextView
    protected lateinit var bgImage: ImageView
    private lateinit var image: ImageView
    private lateinit var bottomMessage: TextView
    private lateinit var cartButton: TextView
    protected lateinit var emptyView: View
    protected lateinit var searchIcon: View
    protected lateinit var searchBox: View
    protected lateinit var searchInput: EditText
    protected lateinit var searchBtn: View
    protected lateinit var tagsTabLayout: TabLayout
    /**
     * Stays empty until a subclass fills it, and refreshTabs builds the tab strip from it.
     */
    protected var tags: List<NambaFoodTag> = listOf()
    private lateinit var dishesRecycler: RecyclerView
    private var searchEnabled = false

    abstract fun loadItems()
    abstract fun getObject(): NambaFoodObject
    abstract fun onCartChanged(cart: NambaFoodOrder)
    abstract fun initParams()
    abstract fun getObjectId(): Long
    abstract fun onTagChanged()
    abstract fun getAdapter(): ClickableRecyclerAdapter<*, *>
    abstract fun getObjectTitle(): String
    abstract fun getObjectImage(): String
    abstract fun getObjectSubtitle(): String
    abstract fun getObjectWorkTime(): String?
    abstract fun getObjectDeliveryPrice(): Int

    /**
     * Holds -1 until a tab is selected, then the id that refreshTabs stored as the tab's tag.
     */
    protected var selectedTagId = NO_TAG

    /**
     * TabLayout selects the first tab added to an empty strip, so refreshTabs also triggers
     * onTagChanged with the first tag's id.
     */
    private val onTagSelectedListener: TabLayout.OnTabSelectedListener = object : OnTabSelectedListener() {
        override fun onTabSelected(tab: TabLayout.Tab) {
            selectedTagId = tab.tag as Int
            onTagChanged()
        }
    }

    /**
     * Runs after initParams, because the adapter and the object getters may depend on it. The
     * lateinit views are unset until here, so updateData and invalidateCart must not run earlier.
     * Overrides should call super.
     */
    protected open fun initUI() {
        progress = CustomProgressFragmentDialog(this)
        title = findViewById(R.id.activity_nambafood_cafe_title)
        workTime = findViewById(R.id.activity_nambafood_cafe_work_time)
        deliveryCost = findViewById(R.id.activity_nambafood_cafe_delivery_cost)
        bgImage = findViewById(R.id.activity_nambafood_cafe_bg)
        image = findViewById(R.id.activity_nambafood_cafe_image)
        bottomMessage = findViewById(R.id.activity_namba_food_inner_message)
        cartButton = findViewById(R.id.activity_namba_food_inner_cart_btn)
        searchIcon = findViewById(R.id.activity_namba_food_inner_search_icon)
        searchBox = findViewById(R.id.activity_nambafood_inner_search_box)
        searchInput = findViewById(R.id.activity_nambafood_inner_search_input)
        searchBtn = findViewById(R.id.activity_nambafood_inner_search_btn)
        tagsTabLayout = findViewById(R.id.activity_namba_food_dish_tag_tabs)
        tagsTabLayout.addOnTabSelectedListener(onTagSelectedListener)
        emptyView = findViewById(R.id.activity_namba_food_empty_view)
        dishesRecycler = findViewById(R.id.activity_namba_food_dishes)
        // The adapter is read only once, so a subclass must keep returning the same instance and
        // update its contents.
        dishesRecycler.adapter = getAdapter()
        dishesRecycler.layoutManager = LinearLayoutManager(this)
        cartButton.setOnClickListener { openCart() }
        initSearch()
        findViewById<View>(android.R.id.home).setOnClickListener { onBackPressed() }
    }

    private fun initSearch() {
        searchIcon.setOnClickListener { onUserWannaSearch() }
        // searchEnabled is never set to true here, so the icon stays hidden unless a subclass
        // overrides isSearchEnabled.
        searchIcon.setVisible(isSearchEnabled)
        searchBtn.setOnClickListener { searchItems() }
        // Every editor action, not just the search key, runs the search, and returning true
        // consumes the event.
        searchInput.setOnEditorActionListener { _, _, _ ->
            searchItems()
            true
        }
    }

    /**
     * Hides the button for an empty order. Otherwise it shows the order total in the button text,
     * and in both cases it passes the order to the subclass.
     */
    private fun invalidateCart() {
        if (cart.orderItems.isEmpty()) {
            cartButton.visibility = View.GONE
        } else {
            cartButton.visibility = View.VISIBLE
            cartButton.text = getString(R.string.make_order_soms, cart.total().toString())
        }
        onCartChanged(cart)
    }

    // Parses "HH:MM-HH:MM"; an unparsable work time counts as open
    private val isWorkTime: Boolean
        get() {
            return try {
                // Minutes since midnight, so 14:30 gives 14*60+30 = 870.
                val now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE)
                val pattern = Pattern.compile("(\\d+):(\\d+)-(\\d+):(\\d+)")
                val matcher = pattern.matcher(getObjectWorkTime())
                matcher.find()
                // A null work time or a string without the pattern makes matcher or group throw,
                // and the catch below then treats the venue as open.
                val workTimeStart = matcher.group(1).toInt() * 60 + matcher.group(2).toInt()
                val workTimeEnd = matcher.group(3).toInt() * 60 + matcher.group(4).toInt()
                val overnight = workTimeEnd <= workTimeStart
                val end = if (overnight) workTimeEnd + 1440 else workTimeEnd
                // after midnight an overnight schedule continues from the previous day
                val current = if (overnight && now < workTimeStart) now + 1440 else now
                // The end minute itself counts as closed. For "22:00-02:00", start is 1320 and end
                // becomes 1560. At 01:00, now is 60 and is shifted to 1500, which is open. At
                // 02:00 the value is 1560, which is past 1559, so the venue is closed.
                !(workTimeStart > current || end - 1 < current)
            } catch (e: Exception) {
                e.printStackTrace()
                true
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nambafood_cafe)
        initParams()
        initUI()
        updateData()
    }

    private fun onUserWannaSearch() {
        searchIcon.setVisible(false)
        searchBox.setVisible(true)
        searchInput.requestFocus()
    }

    /**
     * Outside work hours the tap is ignored without any message. updateData shows that state by
     * greying the button and revealing bottomMessage.
     */
    private fun openCart() {
        if (isWorkTime) {
            val intent = Intent(this@NambaFoodInnerActivity, NambaFoodCartActivity::class.java)
            // The launching intent must carry a "service" extra, or the !! throws. It is forwarded
            // with the venue object to the cart screen.
            val service = this.intent.extras!!["service"] as Service
            intent.putExtra("service", service)
            intent.putExtra("nambafood_cafe", getObject())
            startActivity(intent)
            App.logEvent("Namba_Food_Open_Cart", EventData("Items", cart.orderItems.size))
        }
    }

    /**
     * Creates an empty order the first time this venue's id is seen. Every read goes back to the
     * global map, so items added here are still there in NambaFoodCartActivity and when this
     * screen is reopened.
     */
    protected val cart: NambaFoodOrder
        get() {
            if (!GlobalContext.nambaFoodCart.containsKey(getObjectId())) {
                GlobalContext.nambaFoodCart[getObjectId()] = NambaFoodOrder(getObjectId())
            }
            return GlobalContext.nambaFoodCart[getObjectId()]!!
        }

    override fun onItemAddClick(item: NambaFoodItem) {
        cart.plus(item)
        invalidateCart()
    }

    override fun onItemRemoveClick(item: NambaFoodItem) {
        cart.minus(item)
        invalidateCart()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the button after returning from the cart screen, where the shared order may
        // have changed.
        invalidateCart()
    }

    override fun onStart() {
        super.onStart()
        // Reloads on every start, using the current searchKeyword and selectedTagId.
        loadItems()
    }

    open fun searchItems() {
        // The keyword is stored before loadItems so the subclass's loader can read it.
        searchKeyword = searchInput.text.toString()
        loadItems()
    }

    protected var searchKeyword = ""
        private set

    protected open val isSearchEnabled: Boolean
        get() = searchEnabled

    /**
     * INVISIBLE rather than GONE keeps the header layout in place when work time or delivery cost
     * is missing.
     */
    protected fun updateData() {
        title.text = getObjectTitle()
        if (getObjectWorkTime() == null || getObjectWorkTime()!!.isBlank()) {
            workTime.visibility = View.INVISIBLE
        } else {
            workTime.text = getObjectWorkTime()
            workTime.visibility = View.VISIBLE
        }
        // A delivery price of zero or below hides the cost label.
        if (getObjectDeliveryPrice() > 0) {
            deliveryCost.text = getString(R.string.soms_short, getObjectDeliveryPrice().toString())
            deliveryCost.visibility = View.VISIBLE
        } else {
            deliveryCost.visibility = View.INVISIBLE
        }
        Glide
                .with(this)
                .load(getObjectImage())
                .into(image)
        // Opening hours are checked only when this runs, so the button colour can go stale while
        // the screen stays open. openCart checks the hours again on each tap.
        if (isWorkTime) {
            cartButton.setBackgroundColor(resources.getColor(R.color.colorBalance))
            bottomMessage.visibility = View.GONE
        } else {
            cartButton.setBackgroundColor(resources.getColor(R.color.lightGrey))
            bottomMessage.visibility = View.VISIBLE
        }
    }

    /**
     * The strip is rebuilt only when the number of tags changes, so a new list with the same count
     * keeps the old tabs. Titles pass through TextUtil.shorten with a limit of 25.
     */
    protected fun refreshTabs() {
        if (tags.size != tagsTabLayout.tabCount) {
            tagsTabLayout.removeAllTabs()
            for (tag in tags) {
                tagsTabLayout.addTab(tagsTabLayout.newTab().setText(TextUtil.shorten(tag.title, 25)).setTag(tag.id))
            }
        }
    }
}
