/*
 * Runs the "more" page: it passes screen work to MorePageUI, loads account limits through
 * MorePageRepo, and opens other screens in response to UI callbacks. init must be called first to
 * connect the shared NewMainStore. onCreateView then inflates the layout, sets up the UI, creates
 * the repo and registers a broadcast receiver. Limits are redrawn from two sources: a new selected
 * payment method reuses the last loaded list, while a fresh repo result is paired with the payment
 * method read from CacheHelper.
 */
package ru.solvanor.beeline_wallet.activities.main.morepage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.FAQWebViewActivity
import ru.solvanor.beeline_wallet.activities.InformationIdentificationActivity
import ru.solvanor.beeline_wallet.activities.ViewPushesActivity
import ru.solvanor.beeline_wallet.activities.main.NewMainStore
import ru.solvanor.beeline_wallet.activities.main.NewMainUIListener
import ru.solvanor.beeline_wallet.activities.qr.MyQRActivity
import ru.solvanor.beeline_wallet.dialogs.accountselector.SelectAccountBottomSheet
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.features.referral.MyReferralCodeActivity
import ru.solvanor.beeline_wallet.features.settings.SettingsActivity
import ru.solvanor.beeline_wallet.fragments.DisposableFragment

class MorePageFragment : DisposableFragment(), MorePageUIListener {

    /**
     * Created with this fragment, which implements MorePageUIListener for the page's click
     * callbacks.
     */
    private val ui = MorePageUI(this)
    /**
     * Must be assigned before onAccountClick runs, because the account selector is initialised
     * with it.
     */
    lateinit var listener: NewMainUIListener
    private lateinit var repo: MorePageRepo

    override fun onAdapterItemClick(item: PaymentMethod) {
    }

    override fun onAdapterItemLongClick(item: PaymentMethod): Boolean {
        return super.onAdapterItemLongClick(item)
    }

    /**
     * Returns the fragment so it can be chained after construction. Each observer is bound to the
     * fragment's own lifecycle.
     */
    fun init(mainStore: NewMainStore): MorePageFragment {
        mainStore.selectedPaymentMethod.observe(this, Observer {
            ui.updateAccountInfo(it)
            // Uses the last loaded limits, or an empty list if none have arrived yet, together
            // with the newly selected method's server type.
            ui.limitsLoaded(repo.limits.value ?: listOf(), it.type.server)
        })

        mainStore.requiredDataLoaded.observe(this, Observer {
            // Fires a limits fetch whenever this value changes, whatever the value is.
            repo.loadUserLimits()
        })

        mainStore.userInfo.observe(this, Observer {
            // Refreshes the user info in the UI whenever the store's user info changes.
            ui.userInfoLoaded()
        })

        return this
    }

    override fun onAccountClick() {
        // The sheet is attached to childFragmentManager under the tag "select_account".
        SelectAccountBottomSheet().apply {
            init(listener)
            show(this@MorePageFragment.childFragmentManager, "select_account")
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.more_page_fragment, container, false)
        ui.initUI(view, this.requireContext())
        ui.showCurrentLanguage(this.requireContext())
        // Must run before any store observer that reads repo is delivered.
        initRepo()
        // The receiver is registered in onCreateView but stays registered until onDestroy.
        registerReceivers()
        return view
    }

    private fun initRepo() {
        // Shares the fragment's disposables, so limit requests are tied to the fragment's
        // CompositeDisposable.
        repo = MorePageRepo(requireContext(), disposables)
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed.
        repo.limits.observe(viewLifecycleOwner, Observer {
            val activePaymentMethod = CacheHelper.getActivePaymentMethod(context)
            ui.limitsLoaded(it, activePaymentMethod.type.server)
        })
    }

    /**
     * Unregistering here pairs with the registration in onCreateView; the receiver is registered
     * only once, however often the view is created.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (receiverRegistered) {
            requireContext().unregisterReceiver(onIdentificationRequestedReceiver)
            receiverRegistered = false
        }
    }

    /**
     * Reloads limits when the identification-requested broadcast arrives.
     */
    private val onIdentificationRequestedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            repo.loadUserLimits()
        }
    }

    private var receiverRegistered = false

    private fun registerReceivers() {
        // Stops a second registration when the view is recreated.
        if (receiverRegistered) return
        requireContext().registerReceiver(onIdentificationRequestedReceiver, IntentFilter("balance.kg.identification_requested_event"))
        receiverRegistered = true
    }

    override fun onHelpClick() {
        App.logEvent("ViewFAQ")
        FAQWebViewActivity.openWith(requireContext())
    }

    override fun onIdentificationClick() {
        this.startActivity(Intent(requireContext(), InformationIdentificationActivity::class.java))
    }

    override fun onLangChanged() {
        restartApp()
    }

    override fun onMyQrClick() {
        this.startActivity(Intent(this.context, MyQRActivity::class.java))
    }

    override fun onPushMessagesClick() {
        this.startActivity(Intent(this.context, ViewPushesActivity::class.java))
    }

    override fun onReferalClick() {
        this.startActivity(Intent(this.context, MyReferralCodeActivity::class.java))
    }

    override fun onSettingsClick() {
        this.startActivity(Intent(this.context, SettingsActivity::class.java))

    }

    /**
     * Lets the host trigger a reload; repo must already exist, so this is valid only after
     * onCreateView.
     */
    fun reloadLimits() {
        repo.loadUserLimits()
    }

    fun setBalanceUpdating(isUpdating: Boolean) {
        ui.setBalanceUpdating(isUpdating)
    }

    /**
     * Only sends the restart broadcast; whichever component listens for it performs the restart.
     */
    private fun restartApp() {
        context?.sendBroadcast(Intent("balance.kg.force_restart_event"))
    }
}
