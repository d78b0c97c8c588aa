/*
 * Hosts five fragments in one container and switches between them by hiding and showing them,
 * driven by a bottom navigation bar. initUI must run before any other method, because it sets
 * every lateinit field. It binds the bar, creates the fragments, adds them all with only the main
 * page visible, and records activeFragment. Menu taps and back presses both go through
 * showFragment, which swaps visibility and keeps the bar's selection in step. startObserving shows
 * a progress dialog until the store reports that the required data has loaded.
 */
package ru.solvanor.beeline_wallet.activities.main

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.TranslatableActivity
import ru.solvanor.beeline_wallet.activities.main.govservicespage.GovServicesFragment
import ru.solvanor.beeline_wallet.activities.main.mainpage.NewMainPageFragment
import ru.solvanor.beeline_wallet.activities.main.morepage.MorePageFragment
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.features.sale.SaleFragment
import ru.solvanor.beeline_wallet.fragments.MyAccountFragment
import ru.solvanor.beeline_wallet.plugins.decor.MainPageDecor

class NewMainUI(private val listener: NewMainUIListener) {
    private lateinit var manager: FragmentManager

    private lateinit var myAccountFragment: MyAccountFragment
    private lateinit var mainPageFragment: NewMainPageFragment
    private lateinit var saleFragment: SaleFragment
    private lateinit var govServicesFragment: GovServicesFragment
    private lateinit var moreFragment: MorePageFragment

    /**
     * The one fragment currently visible; showFragment hides it before showing another, so it must
     * always match what is on screen.
     */
    private lateinit var activeFragment: Fragment
    private lateinit var bottomNavigation: BottomNavigationViewEx
    private lateinit var mainPageDecor: MainPageDecor
    private lateinit var context: Context
    private lateinit var store: NewMainStore

    lateinit var progress: CustomProgressFragmentDialog

    private fun goBack() {
        showFragment(mainPageFragment, R.id.new_menu_main_option, true)
    }

    /**
     * Returns true for every id so the bar marks the tapped item as selected; an unknown id
     * changes no fragment. It passes null as the menu id because the bar has already selected the
     * item.
     */
    private fun menuItemSelected(menuId: Int): Boolean {
        when (menuId) {
            R.id.new_menu_main_option -> showFragment(mainPageFragment, null, true)
            R.id.new_menu_history_option -> showFragment(myAccountFragment, null, true)
            R.id.new_menu_videos_option -> showFragment(saleFragment, null, true)
            R.id.new_menu_gov_option -> showFragment(govServicesFragment, null, true)
            R.id.new_menu_more_option -> showFragment(moreFragment, null, true)
        }
        return true
    }

    /**
     * No transaction runs when the target is already active, but the bar is still synced. For
     * example, goBack from "more" passes the main option id. That sets selectedItemId, which fires
     * the listener, whose showFragment call then finds main active and does nothing.
     * activeFragment changes only after commit returns, so a thrown IllegalStateException leaves
     * it unchanged.
     */
    private fun showFragment(fragment: Fragment, menuItemId: Int?, animate: Boolean) {
        if (activeFragment != fragment) {
            try {
                val transaction = manager.beginTransaction()
                if (animate) {
                    transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit)
                } else {
                    // Zero resource ids mean no enter or exit animation, which is used for the
                    // first display.
                    transaction.setCustomAnimations(0, 0)
                }
                transaction.hide(activeFragment).show(fragment).commit()
                activeFragment = fragment
            } catch (e: IllegalStateException) {
            }
        }
        val selectedItemId = bottomNavigation.selectedItemId
        if (menuItemId != null && selectedItemId != menuItemId) {
            bottomNavigation.selectedItemId = menuItemId
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("RestrictedApi")
    fun initUI(activity: TranslatableActivity, store: NewMainStore,) {
        context = activity
        this.store = store

        bottomNavigation = activity.findViewById(R.id.new_main_activity_bottom_navigation)
        // Keeps items fixed and labels always visible, with shifting animation off.
        bottomNavigation.setItemHorizontalTranslationEnabled(false)
        bottomNavigation.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        bottomNavigation.enableAnimation(false)
        bottomNavigation.setOnNavigationItemSelectedListener(
            BottomNavigationView.OnNavigationItemSelectedListener {
                val result = menuItemSelected(it.itemId)
                return@OnNavigationItemSelectedListener result
            })

        // Created here because startObserving shows and dismisses it, so startObserving must come
        // after initUI.
        progress = CustomProgressFragmentDialog(context, false)

        manager = activity.supportFragmentManager

        mainPageFragment = NewMainPageFragment().init(store)
        mainPageFragment.listener = listener

        myAccountFragment = MyAccountFragment()

        saleFragment = SaleFragment()

        myAccountFragment = MyAccountFragment().init(store)
        myAccountFragment.listener = listener

        govServicesFragment = GovServicesFragment()

        moreFragment = MorePageFragment().init(store)
        moreFragment.listener = listener

        // Each fragment is added in its own transaction under tags "1" to "5", and all but the
        // main page are hidden at once.
        manager.beginTransaction().add(R.id.new_main_activity_fragment_place, mainPageFragment, "1").commit()

        manager.beginTransaction()
            .add(R.id.new_main_activity_fragment_place, myAccountFragment, "2").hide(myAccountFragment).commit()

        manager.beginTransaction().add(R.id.new_main_activity_fragment_place, saleFragment, "3")
            .hide(saleFragment).commit()

        manager.beginTransaction()
            .add(R.id.new_main_activity_fragment_place, govServicesFragment, "4")
            .hide(govServicesFragment).commit()

        manager.beginTransaction().add(R.id.new_main_activity_fragment_place, moreFragment, "5")
            .hide(moreFragment).commit()

        // Set before showFragment because that method reads it; with target and active equal, the
        // call only selects the main menu item.
        activeFragment = mainPageFragment
        showFragment(mainPageFragment, R.id.new_menu_main_option, false)

        mainPageDecor = MainPageDecor(activity)
        mainPageDecor.init(activity)

        // Setting the selected item fires the listener, so this path actually shows saleFragment.
        if (GlobalContext.linkType == "sale_type") {
            bottomNavigation.selectedItemId = R.id.new_menu_videos_option
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun loadPaymentMethods(methods: List<PaymentMethod>) {
        mainPageFragment.loadPaymentMethods(methods)
    }

    /**
     * Returns true when back was consumed by returning to the main page; false leaves the back
     * press to the caller.
     */
    fun onBackPressed(): Boolean {
        if (activeFragment != mainPageFragment) {
            goBack()
            return true
        }
        return false
    }

    /**
     * The more page reloads its limits after a payment.
     */
    fun onPaymentMade() {
        moreFragment.reloadLimits()
    }

    fun setBalanceUpdating(updating: Boolean) {
        mainPageFragment.setBalanceUpdating(updating)
        moreFragment.setBalanceUpdating(updating)
    }

    fun startObserving(lifecycleOwner: LifecycleOwner) {
        progress.show()
        // The observer ignores the emitted value and runs on each emission while the owner is
        // active, clearing balance updating on both pages.
        store.requiredDataLoaded.observe(lifecycleOwner, Observer { setBalanceUpdating(false) ; progress.dismiss()})
    }
}
