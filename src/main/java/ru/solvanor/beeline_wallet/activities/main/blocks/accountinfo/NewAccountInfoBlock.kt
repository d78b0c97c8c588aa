/*
 * Shows the user's payment methods as a stack of swipeable cards and reports the chosen card to
 * the SelectAccountBottomSheetListener. init must run first: it stores the context, finds the
 * progress view and pager, and creates the SliderAdapter. loadMethods then filters and sorts the
 * list, gives it to the adapter, installs the page callback and transformer, and jumps to the
 * selected card. Swiping to a real account updates activeAccount and notifies the listener, while
 * tapping the trailing NONE placeholder asks it to add an account.
 */
package ru.solvanor.beeline_wallet.activities.main.blocks.accountinfo

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.RemoteConfigs
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.dialogs.listeners.SelectAccountBottomSheetListener
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener

class NewAccountInfoBlock(val listener: SelectAccountBottomSheetListener) :
    OnAdapterItemClickListener<PaymentMethod> {

    lateinit var adapter: SliderAdapter
    private lateinit var viewPager2: ViewPager2
    private var accounts: MutableList<PaymentMethod> = mutableListOf()
    /**
     * Loaded from CacheHelper only while still null, then replaced on each page selection, so a
     * reload keeps the card last swiped to.
     */
    private var activeAccount: PaymentMethod? = null
    /**
     * When false, sortMethods reads activeAccount's server, so activeAccount must be non-null by
     * then.
     */
    var editingEnabled = true
    private var progress: View? = null
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    private lateinit var context: Context

    private fun prepare(context: Context, methods: List<PaymentMethod>) {
        if (activeAccount == null) activeAccount = CacheHelper.getActivePaymentMethod(context)
        accounts = methods as MutableList<PaymentMethod>
        sortMethods()
    }

    /**
     * Returns the index of the first method flagged selected, or 0 when none is; sortMethods sets
     * that flag from activeAccount.
     */
    private fun setActivePaymentMethod(methods: List<PaymentMethod>): Int {
        var first = 0
        methods.forEach {
            if (it.selected) return first
            first++
        }
        return 0
    }

    private fun setActivePaymentMethodupdate(methods: List<PaymentMethod>): Int {
        var first = 0
        methods.forEach {
            if (it.selected) return first
            first++
        }
        return 0
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun init(view: View, context: Context) {
        this.context = context
        // setRefreshing skips the update when this view is absent from the layout.
        progress = view.findViewById(R.id.account_info_progress)
        viewPager2 = view.findViewById(R.id.viewPager)
        adapter = SliderAdapter().apply {
            this.context = context
            listener = this@NewAccountInfoBlock
        }
    }

    @SuppressLint("WrongConstant")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun loadMethods(methods: List<PaymentMethod>) {
        prepare(context, methods)
        // Top padding is a sixth of the current height, e.g. 600px gives 100px; it is 0 before
        // layout.
        val padding = viewPager2.height / 6
        viewPager2.setPadding(0, padding, 0, 0)
        adapter.items = accounts
        viewPager2.adapter = adapter
        adapter.notifyItemsChanged()
        viewPagerInit()
        viewPager2.setCurrentItem(setActivePaymentMethod(accounts), false)
    }

    fun setRefreshing(updating: Boolean) {
        progress?.visibility = if (updating) View.VISIBLE else View.GONE
    }

    fun sortMethods() {
        if (RemoteConfigs.elcartDisabled) accounts = accounts.filter { it.type != AccountType.ELCART }.toMutableList()
        if (RemoteConfigs.visaDisabled) {
            accounts = accounts.filter { it.type != AccountType.VISA }.toMutableList()
            accounts = accounts.filter { it.type != AccountType.MASTERCARD }.toMutableList()
        }
        if (!editingEnabled) {
            accounts =
                if (activeAccount!!.type.server.isUmai()) accounts.filter { it.type != AccountType.DOS }
                    .toMutableList() else
                    accounts.filter { it.type == AccountType.DOS }.toMutableList()
        }
        // Sorts by PaymentMethod's own ordering, then flags only the entry equal to activeAccount,
        // clearing the flag on all others.
        accounts.sort()
        accounts.forEach { it.selected = it == activeAccount }
        // Placeholder entry appended after the real accounts
        accounts.add(PaymentMethod())
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun viewPagerInit() {
        viewPager2.clipToPadding = false
        viewPager2.clipChildren = false
        val widthPx = viewPager2.height
        val padding = widthPx / 6
        val dp = context.resources.displayMetrics.density
        viewPager2.setPadding(0, padding, 0, 0)
        viewPager2.offscreenPageLimit = 3
        // Drops the previous callback so repeated loads leave a single one registered.
        pageChangeCallback?.let { viewPager2.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The placeholder has type NONE, so landing on it neither changes activeAccount
                // nor notifies the listener.
                if (accounts[position].type != AccountType.NONE) {
                    activeAccount = accounts[position]
                    listener.onAccountChanged(accounts[position])
                }
            }
        }
        viewPager2.registerOnPageChangeCallback(pageChangeCallback!!)
        // Scales and shifts neighbouring pages so the cards appear stacked
        val compositePageTransformer = CompositePageTransformer()
        compositePageTransformer.addTransformer(MarginPageTransformer(0))
        compositePageTransformer.addTransformer(ViewPager2.PageTransformer { page, position ->
            val quarterWidth = abs(position)
            // Runs from 2.6 at position 0 to 1.6 at distance 1, matching the 1.6 divisor below so
            // the sideways shift is continuous at that boundary.
            val shiftingFactor = 3 - (quarterWidth + 0.4)
            // Pages one position or more away sit behind the rest at 0.8 scale, raised by 140px.
            if (position <= -1 || position >= 1) {
                page.translationZ = -1f
                page.translationY = -140f
                page.scaleX = 0.8f
                page.scaleY = 0.8f
                val shiftWidth = -page.width
                page.translationX = ((shiftWidth / 1.6) * position).toFloat()
            } else {
                // The centred card has the highest Z and draws on top.
                page.translationZ = -quarterWidth
                if (position > -0.5 || position < 0.5) {
                    // Scale falls linearly from 1.1 at the centre, e.g. position 0.5 gives 1.1 -
                    // 0.15 = 0.95.
                    page.scaleX = 1.1f - (0.3f * quarterWidth)
                    page.scaleY = 1.1f - (0.3f * quarterWidth)
                } else {
                    page.scaleX = 0.85f
                    page.scaleY = 0.85f
                }
                val shiftWidth = -page.width
                page.translationX = ((shiftWidth / shiftingFactor) * position).toFloat()
                // Lift grows with distance, reaching -140 at one page to meet the outer branch.
                page.translationY = -140f * quarterWidth
            }
        })
        viewPager2.setPageTransformer(compositePageTransformer)
    }

    override fun onAdapterItemClick(item: PaymentMethod) {
        // Only the placeholder card reacts to taps; real cards are chosen by swiping.
        if(item.type == AccountType.NONE) listener.onAddAccountClick()
    }
}
