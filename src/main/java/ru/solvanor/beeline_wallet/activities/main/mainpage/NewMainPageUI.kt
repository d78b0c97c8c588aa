/*
 * Drives the wallet's main page: it binds views from an already inflated layout, forwards taps to
 * NewMainPageUIListener, and hands data to the account info, campaigns, transfer and
 * identification status blocks. initUI must run before any other method that touches a lateinit
 * view or the stored context, or that access throws UninitializedPropertyAccessException. The
 * header badge combines a campaign count and an unread notification count, and it changes only
 * after both have been reported. The useful grid is fed by LiveData from UsefulRepo, and
 * updateAccountInfo initialises that repo from the selected payment method. preLoadProgressBar
 * switches the transfer block and fast items 1 and 3 between a greyed loading look and their
 * normal look.
 */
package ru.solvanor.beeline_wallet.activities.main.mainpage

import android.content.Context
import android.content.ClipboardManager
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.disposables.CompositeDisposable

import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.RemoteConfigs
import ru.solvanor.beeline_wallet.activities.main.blocks.accountinfo.NewAccountInfoBlock
import ru.solvanor.beeline_wallet.activities.main.blocks.campaigns.CampaignsBlock
import ru.solvanor.beeline_wallet.activities.main.blocks.identication.IdentificationStatusBlock
import ru.solvanor.beeline_wallet.activities.main.blocks.transfer.TransferBlock
import ru.solvanor.beeline_wallet.activities.main.mainpage.dialog.DialogOnlineIdentificationFragment
import ru.solvanor.beeline_wallet.activities.main.mainpage.useful.Useful
import ru.solvanor.beeline_wallet.activities.main.mainpage.useful.UsefulGridAdapter
import ru.solvanor.beeline_wallet.activities.main.mainpage.useful.UsefulRepo
import ru.solvanor.beeline_wallet.entities.Campaign
import ru.solvanor.beeline_wallet.entities.Locality
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.user.IdentificationStatus
import ru.solvanor.beeline_wallet.entities.user.UserInfo
import ru.solvanor.beeline_wallet.extensions.setVisible
import ru.solvanor.beeline_wallet.features.settings.bg.MainPageBackgroundRepo
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.utils.PhoneNumberUtil
import ru.solvanor.beeline_wallet.views.phoenix.PullToRefreshView

class NewMainPageUI(val listener: NewMainPageUIListener) :
    OnAdapterItemClickListener<Useful> {

    /**
     * Grid layout manager whose vertical scrolling can be switched off, because
     * canScrollVertically returns false while the flag is cleared.
     */
    class CustomGridLayoutManager(context: Context?, spanCount: Int) :
        GridLayoutManager(context, spanCount) {
        /**
         * Starts true, so the manager scrolls like a plain GridLayoutManager until
         * setScrollEnabled(false) is called; initUI does that for the useful grid.
         */
        private var isScrollEnabled = true
        override fun canScrollVertically(): Boolean {
            return isScrollEnabled && super.canScrollVertically()
        }

        fun setScrollEnabled(flag: Boolean) {
            isScrollEnabled = flag
        }
    }

    /**
     * Badge state: the counts are summed only once both loaded flags are true, and oldCount keeps
     * the last total, for example 2 campaigns plus 3 unread gives 5.
     */
    var countOfCampaigns = 0
    var countOfNotifications = 0
    var isCampaignsLoaded = false
    var isNotificationsLoaded = false
    var oldCount = 0
    /**
     * Every lateinit view below is assigned only in initUI.
     */
    private lateinit var usefulRecycler: RecyclerView
    private val usefulAdapter = UsefulGridAdapter()
    private lateinit var localitySelector: View
    private val usefulRepo = UsefulRepo()
    private lateinit var mainPageBackground: ImageView
    private lateinit var bgRepo: MainPageBackgroundRepo

    private lateinit var progress: CustomProgressFragmentDialog
    private lateinit var newNotificationsDot: TextView
    private lateinit var badgeCotainer: LinearLayout
    private lateinit var context: Context
    /**
     * The four blocks are built together with this object and share its listener, but they bind
     * their views only when initUI calls their init methods.
     */
    private var accountInfoBlock = NewAccountInfoBlock(listener)
    private var campaignsBlock = CampaignsBlock(listener)
    private var transferBlock = TransferBlock(listener)
    private var identStatusBlock = IdentificationStatusBlock(listener)
    private lateinit var refresher: PullToRefreshView

    private lateinit var progressMethods: LinearLayout

    private lateinit var newTransferBlock: ConstraintLayout
    private lateinit var fastItem1: ConstraintLayout
    private lateinit var fastItem3: ConstraintLayout
    private lateinit var transferProgressBar: LinearLayout
    private lateinit var fastItem3ProgressBar: LinearLayout
    private lateinit var fastItem1ProgressBar: LinearLayout
    private lateinit var fastItem1Text: TextView
    private lateinit var fastItem1Img: ImageView
    private lateinit var fastItem3Img: ImageView
    private lateinit var fastItem3Text: TextView
    private lateinit var transferImage: ImageView
    private lateinit var transferText: TextView
    private lateinit var transferText2: TextView

    /**
     * A tap on a useful grid item arrives here because initUI sets this object as the adapter's
     * listener.
     */
    override fun onAdapterItemClick(useful: Useful) {
        listener.onUsefulClick(useful)
    }

    /**
     * GlobalContext.identificationPopupShown is shared state outside this class; setting it before
     * show() means the dialog appears only while the flag is still false, and the dialog's
     * callback routes to onIdentStatusClick.
     */
    private fun showNotificationAboutIdentification(fm: FragmentManager) {
        if (!GlobalContext.identificationPopupShown) {
            GlobalContext.identificationPopupShown = true
            DialogOnlineIdentificationFragment { listener.onIdentStatusClick() }.show(fm, "")
        }

    }

    /**
     * Records the campaign count. If notifications have not reported yet, the badge stays as it
     * is; with 0 campaigns and 0 unread it is hidden, and with 2 and 0 it shows "2".
     */
    fun campaignsLodaed(count: Int) {
        isCampaignsLoaded = true
        countOfCampaigns = count
        // The badge shows the combined count once both campaigns and notifications are known
        if (isCampaignsLoaded && isNotificationsLoaded) {
            oldCount = countOfCampaigns + countOfNotifications
            if (oldCount > 0) {
                badgeCotainer.setVisible(true)
                newNotificationsDot.text = oldCount.toString()
            } else {
                badgeCotainer.setVisible(false)
            }
        }
    }

    // Passes a phone number found in the clipboard to the transfer block
    fun checkClipboardForCopiedNumber() {
        // context is the one stored by initUI.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // Only the first clip item is read; a missing clip or missing text falls back to an empty
        // string before the number check.
        val pasteData = clipboard.primaryClip?.getItemAt(0)?.text?.toString() ?: ""

        // Text that is not a number is ignored; a match is converted to international format
        // before it reaches the transfer block.
        if (PhoneNumberUtil.isNumber(pasteData)) {
            val number = PhoneNumberUtil.toInternationalFormat(pasteData)
            transferBlock.contactSelected(number)
        }
    }

    /**
     * Forwards an already chosen number unchanged, without the format conversion used on the
     * clipboard path.
     */
    fun contactSelected(number: String) {
        transferBlock.contactSelected(number)
    }

    /**
     * Binds every view, stores context for later drawable and clipboard lookups, and wires
     * listener callbacks; callers need API 21 or higher per the annotation.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun initUI(
        lifecycleOwner: LifecycleOwner,
        view: View,
        fm: FragmentManager,
        context: Context,
        disposables: CompositeDisposable
    ) {
        bgRepo = MainPageBackgroundRepo(context)
        this.context = context
        progress = CustomProgressFragmentDialog(context)

        // Pulling down calls onPullToRefresh; the animation is stopped only by
        // setBalanceUpdating(false).
        refresher = view.findViewById<PullToRefreshView>(R.id.pull_to_refresh).apply {
            setOnRefreshListener { listener.onPullToRefresh() }
            setRefreshImageView(view.findViewById(R.id.imageViewRefresh))
        }
        progressMethods = view.findViewById(R.id.account_info_progressMainPage)
        // The payment method spinner is shown from the start and hidden by loadPaymentMethods.
        progressMethods.visibility = View.VISIBLE
        mainPageBackground = view.findViewById(R.id.mainPageBackground)
        // The first background comes from the repo's cache; reloadSavedBg replaces it later.
        mainPageBackground.setImageResource(bgRepo.bgFromCache.image)
        newNotificationsDot = view.findViewById(R.id.newNotificationsDot)
        badgeCotainer = view.findViewById(R.id.badgeCotainer)

        newTransferBlock = view.findViewById(R.id.new_main_page_fragment_new_transfer_block)
        fastItem1Img = view.findViewById(R.id.fast_item_1_img)
        fastItem1Text = view.findViewById(R.id.fast_item_1_title)
        fastItem3Img = view.findViewById(R.id.fast_item_3_img)
        transferImage = view.findViewById(R.id.image)
        fastItem3Text = view.findViewById(R.id.fast_item_3_title)
        transferText = view.findViewById(R.id.transfer_Text)
        transferText2 = view.findViewById(R.id.transfer_Text2)
        transferProgressBar = view.findViewById(R.id.transferProgressBar)
        fastItem1 = view.findViewById(R.id.fast_item_1)
        fastItem1ProgressBar = view.findViewById(R.id.fast_item_1ProgressBar)
        fastItem3 = view.findViewById(R.id.fast_item_3)
        fastItem3ProgressBar = view.findViewById(R.id.fast_item_3ProgressBar)

        newTransferBlock.setOnClickListener {
            listener.onTransferClick()
        }
        localitySelector = view.findViewById(R.id.new_main_page_fragment_locality)
        localitySelector.setOnClickListener {
            listener.onLocalityClick()
        }
        usefulRecycler =
            view.findViewById(R.id.new_main_page_fragment_useful_recycler_view)
        // Two columns with vertical scrolling turned off on the grid itself.
        val layoutManager = CustomGridLayoutManager(context, 2)
        layoutManager.setScrollEnabled(false)

        usefulRecycler.layoutManager = layoutManager

        usefulRecycler.adapter = usefulAdapter
        // Makes item taps reach onAdapterItemClick and from there listener.onUsefulClick.
        usefulAdapter.listener = this@NewMainPageUI
        usefulAdapter.notifyDataSetChanged()

        // Each emission replaces the whole item list; the observer follows lifecycleOwner's
        // lifecycle.
        usefulRepo.getAllUseful().observe(lifecycleOwner, Observer<List<Useful>> {
            usefulAdapter.items = it
            usefulAdapter.notifyItemsChanged()
        })


        // Nested scrolling on the grid is switched off only on KitKat and older.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            ViewCompat.setNestedScrollingEnabled(usefulRecycler, false)

        // All four blocks bind to the same root view.
        identStatusBlock.init(view)
        accountInfoBlock.init(view, context = context)
        campaignsBlock.init(view, fm, context)
        transferBlock.init(view)
        view.findViewById<View>(R.id.new_main_page_fragment_search_btn).setOnClickListener {
            listener.onSearchClick()
        }
        view.findViewById<View>(R.id.new_main_page_fragment_notifications).setOnClickListener {
            listener.onNotificationsClick()
        }
        view.findViewById<View>(R.id.new_main_page_fragment_help).setOnClickListener {
            listener.onHelpClick()
        }
        view.findViewById<View>(R.id.add_card_main_page).setOnClickListener {
            listener.onAddCardClick()
        }

        // Fast items report their position 1 to 3. Item 2 has no field, so preLoadProgressBar
        // never greys it or disables it.
        fastItem1.setOnClickListener { listener.onFastItemClick(1) }
        view.findViewById<View>(R.id.fast_item_2)
            .setOnClickListener { listener.onFastItemClick(2) }
        fastItem3.setOnClickListener { listener.onFastItemClick(3) }

    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun loadPaymentMethods(methods: List<PaymentMethod>) {
        // The spinner is hidden after the methods have been handed to the account info block.
        accountInfoBlock.loadMethods(methods)
        progressMethods.visibility = View.GONE
    }

    /**
     * Mirrors campaignsLodaed from the notifications side, for example 0 campaigns and 4 unread
     * show "4", while a total of 0 hides the badge.
     */
    fun notificationsUpdated(countOfUnread: Int) {
        isNotificationsLoaded = true
        countOfNotifications = countOfUnread
        if (isCampaignsLoaded && isNotificationsLoaded) {
            oldCount = countOfCampaigns + countOfUnread
            if (oldCount > 0) {
                badgeCotainer.setVisible(true)
                newNotificationsDot.text = oldCount.toString()
            } else {
                badgeCotainer.setVisible(false)
            }
        }
    }

    /**
     * True sets grey backgrounds, 0.1 alpha on icons and texts, disables taps and shows the three
     * spinners; false restores the normal background, full alpha and clickability. Each call
     * fetches fresh drawables through ContextCompat.
     */
    fun preLoadProgressBar(isDownloading: Boolean) {
        if (isDownloading) {
            newTransferBlock.background =
                ContextCompat.getDrawable(context, R.drawable.card_rounded_bg_grey_12dp)
            fastItem1.background =
                ContextCompat.getDrawable(context, R.drawable.card_rounded_bg_grey_12dp)
            fastItem3.background =
                ContextCompat.getDrawable(context, R.drawable.card_rounded_bg_grey_12dp)
            fastItem1Img.alpha = 0.1f
            fastItem1Text.alpha = 0.1f
            fastItem3Img.alpha = 0.1f
            fastItem3Text.alpha = 0.1f
            transferImage.alpha = 0.1f
            transferText.alpha = 0.1f
            transferText2.alpha = 0.1f
        } else {
            newTransferBlock.background =
                ContextCompat.getDrawable(context, R.drawable.card_rounded_bg_12dp)
            fastItem1.background =
                ContextCompat.getDrawable(context, R.drawable.card_rounded_bg_12dp)
            fastItem3.background =
                ContextCompat.getDrawable(context, R.drawable.card_rounded_bg_12dp)
            fastItem1Img.alpha = 1f
            fastItem1Text.alpha = 1f
            fastItem3Img.alpha = 1f
            fastItem3Text.alpha = 1f
            transferImage.alpha = 1f
            transferText.alpha = 1f
            transferText2.alpha = 1f

        }
        // Turning off clickability stops these views from firing the click listeners set in initUI
        // while loading is shown.
        newTransferBlock.isClickable = !isDownloading
        fastItem1.isClickable = !isDownloading
        fastItem3.isClickable = !isDownloading

        transferProgressBar.visibility = if (isDownloading) View.VISIBLE else View.GONE
        fastItem1ProgressBar.visibility = if (isDownloading) View.VISIBLE else View.GONE
        fastItem3ProgressBar.visibility = if (isDownloading) View.VISIBLE else View.GONE

    }

    /**
     * Asks bgRepo for the saved background using the given context and shows its image resource.
     */
    fun reloadSavedBg(context: Context) {
        val img = bgRepo.reloadSavedBg(context)
        mainPageBackground.setImageResource(img.image)
    }

    /**
     * Only false stops the pull-to-refresh animation, since true starts nothing here; the account
     * info block receives both states.
     */
    fun setBalanceUpdating(isUpdating: Boolean) {
        if (!isUpdating) refresher.setRefreshing(false)
        accountInfoBlock.setRefreshing(isUpdating)

    }

    /**
     * The locality selector is visible only while no locality is set.
     */
    fun setLocality(locality: Locality?) = localitySelector.setVisible(locality == null)

    /**
     * Only the server of the payment method's type reaches usefulRepo.init; the rest of
     * paymentMethod is unused.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun updateAccountInfo(paymentMethod: PaymentMethod) {
        usefulRepo.init(paymentMethod.type.server)
    }

    /**
     * Marks campaigns as loaded without setting countOfCampaigns or updating the badge, then
     * passes the list to the block and redraws it.
     */
    fun updateCampaigns(campaigns: List<Campaign>) {
        isCampaignsLoaded = true
        campaignsBlock.updateCampaigns(campaigns)
        campaignsBlock.invalidate()
    }

    /**
     * The status block is updated even for null userInfo. The popup needs NOT_IDENTIFIED and the
     * remote flag enabled, so a null userInfo never triggers it.
     */
    fun updateIdentificationStatus(fragmentManager: FragmentManager, userInfo: UserInfo?) {
        identStatusBlock.updateInfo(userInfo)
        if (userInfo?.identStatus == IdentificationStatus.NOT_IDENTIFIED && RemoteConfigs.identificationNotificationEnabled) {
            showNotificationAboutIdentification(fragmentManager)
        }
    }
}
