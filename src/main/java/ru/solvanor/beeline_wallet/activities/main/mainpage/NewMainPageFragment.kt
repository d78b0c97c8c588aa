/*
 * Drives the wallet's main page: the fragment builds a UI object, a local store wrapping that UI,
 * and an API object that reports back to both the fragment and the store. init must be called with
 * the shared main store so that payment-method, settings and user-info changes reach the UI. View
 * creation loads notifications and campaigns and registers two broadcast receivers that
 * onDestroyView removes. Lifecycle callbacks decide when those feeds are fetched again. Most
 * remaining handlers start an activity, log an event, or show a toast when a service cannot be
 * resolved.
 */
package ru.solvanor.beeline_wallet.activities.main.mainpage

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import kg.balance.commons.logger.EventData
import kg.balance.online_bank.livedata.MergedLiveData
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.InformationIdentificationActivity
import ru.solvanor.beeline_wallet.activities.SelectContactActivity
import ru.solvanor.beeline_wallet.activities.SingleCampaignViewActivity
import ru.solvanor.beeline_wallet.activities.TemplatesActivity
import ru.solvanor.beeline_wallet.activities.accounts.AddAccountActivity
import ru.solvanor.beeline_wallet.activities.main.NewMainStore
import ru.solvanor.beeline_wallet.activities.main.NewMainUIListener
import ru.solvanor.beeline_wallet.activities.main.VideoActivity
import ru.solvanor.beeline_wallet.activities.main.blocks.transfer.NewTransferBlockAcitvity
import ru.solvanor.beeline_wallet.activities.main.mainpage.useful.Useful
import ru.solvanor.beeline_wallet.activities.new_year_gift.NewYearMyGiftsActivity
import ru.solvanor.beeline_wallet.activities.qr.MainPageScannerActivity
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.dialogs.accountselector.SelectAccountBottomSheet
import ru.solvanor.beeline_wallet.dialogs.selectbottomsheet.SelectBottomSheet
import ru.solvanor.beeline_wallet.dialogs.selectbottomsheet.SelectBottomSheetListener
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.Campaign
import ru.solvanor.beeline_wallet.entities.Locality
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.features.catalog.CatalogActivity
import ru.solvanor.beeline_wallet.features.gazprom.GazpromActivity
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher
import ru.solvanor.beeline_wallet.features.search.SearchActivity
import ru.solvanor.beeline_wallet.fragments.DisposableFragment
import ru.solvanor.beeline_wallet.newsandnotifications.NewsAndNotificationsActivity
import ru.solvanor.beeline_wallet.utils.DeepLinkUtil
import ru.solvanor.beeline_wallet.utils.ServicesUtil
import ru.solvanor.beeline_wallet.views.toast

class NewMainPageFragment :
    DisposableFragment(),
    NewMainPageAPIListener,
    NewMainPageUIListener,
    SelectBottomSheetListener<Locality> {

    companion object {
        /**
         * Only this code is checked in onActivityResult, to read the picked phone number back.
         */
        private const val SELECT_CONTACT_CODE = 123
        /**
         * A campaign with this id opens GazpromActivity directly, skipping the deep-link and
         * campaign-view path.
         */
        private const val GAZPROM_CAMPAIGN_ID = 52
        private const val NOTIFICATION_REQUEST_CODE = 693
    }

    /**
     * Must be assigned before account, add-account or pull-to-refresh actions. onPullToRefresh is
     * the only handler that tolerates it being unset.
     */
    lateinit var listener: NewMainUIListener

    /**
     * Property order matters: the store needs ui, and api needs the store. Each initializer reads
     * properties declared above it.
     */
    private val ui = NewMainPageUI(this)
    private val localStore = NewMainPageFragmentStore(ui)
    private val api = NewMainPageAPI(this, localStore)

    /**
     * Set in onStop and cleared on view creation and start, so feeds reload only on a start that
     * follows a stop.
     */
    private var reloadFeedsOnStart = false

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun init(mainStore: NewMainStore): NewMainPageFragment {
        // Each observer is bound to the fragment's lifecycle. A new payment method refreshes
        // account info, tells the store which server is active, and hides the progress bar that
        // onAccountChanged showed.
        mainStore.selectedPaymentMethod.observe(this, Observer { pm ->
            ui.updateAccountInfo(pm)
            localStore.onServerChanged(pm.type.server)
            ui.preLoadProgressBar(false)
        })
        mainStore.requiredDataLoaded.observe(this, Observer {
            // The cached locality is shown only once settings exist, even if required data has
            // already been signalled.
            if (mainStore.settings != null) {
                val loc = CacheHelper.getUserLocality(context)
                ui.setLocality(loc)
            }
        })
        // Fires when either the payment method or the user info changes. The user is looked up by
        // the selected method's server, and a null user info passes null to the status view.
        MergedLiveData(mainStore.selectedPaymentMethod, mainStore.userInfo)
            .observe(
                this,
                Observer { p ->
                    val user = p.second?.get(p.first!!.type.server)
                    ui.updateIdentificationStatus(childFragmentManager, user)
                }
            )
        return this
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun loadPaymentMethods(methods: List<PaymentMethod>) {
        ui.loadPaymentMethods(methods)
    }

    override fun onAccountChanged(paymentMethod: PaymentMethod) {
        // The progress bar stays visible until the selectedPaymentMethod observer in init reports
        // the new method.
        ui.preLoadProgressBar(true)
        listener.onAccountChanged(paymentMethod)
    }

    override fun onAccountClick() {
        val sheet = SelectAccountBottomSheet()
        sheet.init(listener)
        sheet.show(childFragmentManager, "select_account")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick that carries data is applied. A missing number extra becomes an
        // empty string.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_CONTACT_CODE && data != null) {
            val phone = data.getStringExtra("selected_contact_number")
            ui.contactSelected(phone ?: "")
        }
    }

    override fun onAddAccountClick() {
        listener.onAddAccountClick()
    }

    override fun onAddCardClick() {
        startActivity(Intent(context, AddAccountActivity::class.java))
    }

    override fun onCampaignClick(campaign: Campaign) {
        when (campaign.id) {
            GAZPROM_CAMPAIGN_ID -> {
                App.logEvent("Gazprom", EventData("From", "Campaign"))
                startActivity(Intent(context, GazpromActivity::class.java))
            }
            else -> {
                if (campaign.link != null) {
                    // A campaign with a link is first offered to the deep-link handler. If it
                    // handles the link, two banner events are logged and the campaign screen is
                    // not opened.
                    if (DeepLinkUtil.processDeepLink(Uri.parse(campaign.link), requireContext(), false, true)) {
                        App.logEvent("BannerClick", campaign.title ?: "")
                        App.logEvent("BannerDeeplinkOpened", campaign.title ?: "")
                        return
                    }
                }
                val intent = Intent(context, SingleCampaignViewActivity::class.java)
                // The whole campaign object is passed under the key campaign_id.
                intent.putExtra("campaign_id", campaign)
                startActivity(intent)
                // A null title makes the !! throw, and the empty catch then skips both events
                // silently.
                try {
                    App.logEvent("BannerClick", campaign.title!!)
                    App.logEvent("View_Campaign", campaign.title!!)
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onCampaignsLoaded(campaigns: List<Campaign>) {
        // Only campaigns flagged for the main page with usable banner data are shown. For example,
        // of three campaigns where one has showOnMainPage false and one has no valid banner, one
        // reaches the UI.
        ui.updateCampaigns(campaigns.filter {
            it.showOnMainPage && it.hasValidBannerData()
        })
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.new_main_page_fragment, container, false)
        ui.initUI(this, v, childFragmentManager, requireContext(), disposables)
        api.initAPI(requireContext())
        // Cleared here because onStart follows view creation, and the feeds are already requested
        // just below.
        reloadFeedsOnStart = false
        api.loadNotifications()
        api.loadCampaigns()
        // Receivers are registered on every view creation and unregistered in onDestroyView.
        registerReceivers()
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unregisterReceivers()
    }

    /**
     * Reloads the stored background whenever the background-changed broadcast arrives.
     */
    private var bgChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            ui.reloadSavedBg(context)
        }
    }
    private var readNewsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Resets the unread baseline and both loaded flags before refetching, so the UI recounts
        // from scratch. This is the same reset pull-to-refresh performs.
        override fun onReceive(context: Context, intent: Intent) {
            ui.oldCount = 0
            ui.isCampaignsLoaded = false
            ui.isNotificationsLoaded = false
            api.loadNotifications()
            api.loadCampaigns()
        }
    }

    private fun registerReceivers() {
        // Both filters match plain action strings, so the receivers react only to broadcasts with
        // exactly these actions.
        requireContext().registerReceiver(bgChangeReceiver, IntentFilter("balance.kg.background_changed_event"))
        requireContext().registerReceiver(readNewsReceiver, IntentFilter("campaign_read_event"))
    }

    private fun unregisterReceivers() {
        requireContext().unregisterReceiver(bgChangeReceiver)
        requireContext().unregisterReceiver(readNewsReceiver)
    }

    override fun onFastItemClick(position: Int) {
        // Positions 1 to 3 map to catalog, QR scanner and templates. Any other position, such as
        // 0, does nothing.
        when (position) {
            1 -> {
                App.logEvent("Categories")
                startActivity(Intent(context, CatalogActivity::class.java))
            }
            2 -> {
                startActivity(Intent(context, MainPageScannerActivity::class.java))
                App.logEvent("QR_Scanner")
            }
            3 -> {
                startActivity(Intent(context, TemplatesActivity::class.java))
                App.logEvent("Templates")
            }
        }
    }

    override fun onGiftClick() {
        startActivity(Intent(context, NewYearMyGiftsActivity::class.java))
        App.logEvent("Open_My_Gifts")
    }

    override fun onHelpClick() {
        App.logEvent("OpenHelp")
        startActivity(Intent(context, VideoActivity::class.java))
    }

    override fun onIdentStatusClick() {
        startActivity(Intent(context, InformationIdentificationActivity::class.java))
    }

    override fun onLocalityClick() {
        val selectLocalityDialog = SelectBottomSheet<Locality>()
        val title = getString(R.string.select_your_locality)
        val locs = CacheHelper.getLocalities(requireActivity())
        // The cached user locality is passed as the current choice, and the pick comes back
        // through onItemSelected because this fragment is the listener.
        selectLocalityDialog.init(title, this, locs, CacheHelper.getUserLocality(activity))
        selectLocalityDialog.show(childFragmentManager, "selector")
    }

    override fun onNotificationsClick() {
        App.logEvent("Open_Notifications")
        val intent = Intent(context, NewsAndNotificationsActivity::class.java)
        // The cached notification and campaign lists are handed to the screen, so it shows what
        // this page last loaded.
        intent.putExtra("Notifications", localStore.notifications)
        intent.putExtra("Campaigns", localStore.campaigns)
        startActivityForResult(intent, NOTIFICATION_REQUEST_CODE)
    }

    override fun onPullToRefresh() {
        // Resets the same state as the read-news receiver, then also asks the parent listener to
        // refresh.
        ui.oldCount = 0
        ui.isNotificationsLoaded = false
        ui.isCampaignsLoaded = false
        api.loadCampaigns()
        api.loadNotifications()
        try {
            listener.onPullToRefresh()
        } catch (e: UninitializedPropertyAccessException) {

        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onSearchClick() {
        App.logEvent("OpenSearch", EventData("From", "MainPage"))
        startActivity(Intent(context, SearchActivity::class.java))
    }

    override fun onSelectContactClick() {
        startActivityForResult(Intent(context, SelectContactActivity::class.java), SELECT_CONTACT_CODE)
        App.logEvent("Select_Contact", EventData("From", "Main Page"))
    }

    override fun onStart() {
        super.onStart()
        // Resets the unread baseline on every start. Templates are reloaded each time the fragment
        // becomes visible. Notifications and campaigns are reloaded after a stop.
        ui.oldCount = 0
        if (reloadFeedsOnStart) {
            reloadFeedsOnStart = false
            ui.isCampaignsLoaded = false
            ui.isNotificationsLoaded = false
            api.loadNotifications()
            api.loadCampaigns()
        }
        api.loadPaymentTemplates()
    }

    override fun onStop() {
        super.onStop()
        // Disposing the API's pending subscriptions drops any feed response still in flight. The
        // flag therefore asks the next onStart to fetch again.
        api.disposables.clear()
        reloadFeedsOnStart = true
    }

    override fun onTransferClick() {
        startActivity(Intent(context, NewTransferBlockAcitvity::class.java))
        App.logEvent("Transfers")
    }

    override fun onTransferToCardClick(cardNumber: String) {
        // The card transfer service is resolved by the elcart code for the active payment method.
        val paymentMethod = CacheHelper.getActivePaymentMethod(context)
        val serviceEntity = ServicesUtil.getServiceByCode("elcart", paymentMethod)
        // When that service is missing, the toast wording depends on whether the active account is
        // of type DOS.
        if (serviceEntity != null) {
            // The amount passed is 0.
            PaymentLauncher("MainPage").launch(requireContext(), serviceEntity, cardNumber, 0f)
            App.logEvent("Transfer", EventData("To", "PaymentCard"))
        } else {
            if (CacheHelper.getActivePaymentMethod(requireContext()).type === AccountType.DOS) {
                Toast.makeText(requireContext(), R.string.cannot_load_service_umai, Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(requireContext(), R.string.cannot_load_service_balance, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onTransferToPhoneClick(phoneNumber: String) {
        // The country prefix is prepended to the typed digits, so 555123456 becomes 996555123456.
        // A successful launch clears the input field.
        val result = PaymentLauncher("MainPage").launch(requireContext(), "996$phoneNumber")
        if (result) {
            App.logEvent("Transfer", EventData("To", "PhoneNumber"))
            ui.contactSelected("")
        } else {
            Toast.makeText(context, R.string.cannot_recognize_this_number, Toast.LENGTH_SHORT).show()
            // The failing number is logged with its 996 prefix.
            App.logEvent("TransferError", EventData("To", "996$phoneNumber"))
        }
    }

    override fun onTransferToPhoneFocused() {
        // Focusing the phone field lets the UI check the clipboard for a copied number.
        ui.checkClipboardForCopiedNumber()
    }

    override fun onUsefulClick(useful: Useful) {
        // External apps may handle the link. The item's event is logged whether or not the link
        // was handled.
        val result = DeepLinkUtil.processDeepLink(Uri.parse(useful.deeplink), requireContext(), canLaunchExternal = true)
        App.logEvent(useful.eventName)
        if (!result) {
            // An unhandled link shows a toast whose text depends on whether the active account is
            // of type DOS.
            if (CacheHelper.getActivePaymentMethod(requireContext()).type === AccountType.DOS) {
                Toast.makeText(requireContext(), R.string.cannot_load_service_umai, Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(requireContext(), R.string.cannot_load_service_balance, Toast.LENGTH_LONG).show()
            }
        }
    }

    fun setBalanceUpdating(updating: Boolean) {
        ui.setBalanceUpdating(updating)
    }

    override fun onAdapterItemClick(item: PaymentMethod) {
    }

    override fun onItemSelected(item: Locality) {
        // The choice is stored locally, saved through the API, shown, and then a toast points to
        // settings for changing it later.
        localStore.onLocalitySet(requireContext(), item)
        api.saveLocality(item)
        ui.setLocality(item)
        toast(getString(R.string.you_can_change_your_locality_in_settings))
        App.logEvent("Set_Locality", EventData("Name", item.name))
    }

    override fun onClick(v: View?) {
    }
}
