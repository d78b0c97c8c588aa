/*
 * Runs the registration screen. On creation it listens for a force-logout broadcast. A user with a
 * cached access token goes through an offers check and then to PIN entry; anyone else sees the
 * first registration fragment. Fragments report back through the RegistrationListener callbacks,
 * and each callback swaps the fragment in the single container. When a token arrives it is cached,
 * and the same offers check gates the move to PIN creation.
 */
package ru.solvanor.beeline_wallet.activities

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import kg.balance.commons.logger.EventData

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.pin.CheckPinActivity
import ru.solvanor.beeline_wallet.activities.pin.CreateNewPinActivity
import ru.solvanor.beeline_wallet.dialogs.offers.OffersDialog
import ru.solvanor.beeline_wallet.entities.AccessToken
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.fragments.VirtualNumberInfoFragment
import ru.solvanor.beeline_wallet.fragments.registration.OffersRepo
import ru.solvanor.beeline_wallet.fragments.registration.RegistrationActivityFragmentOne
import ru.solvanor.beeline_wallet.fragments.registration.RegistrationActivityFragmentTwo
import ru.solvanor.beeline_wallet.fragments.registration.RequestVirtualNumberFragment
import ru.solvanor.beeline_wallet.listeners.DialogListener
import ru.solvanor.beeline_wallet.listeners.RegistrationListener
import ru.solvanor.beeline_wallet.utils.DialogUtils
import ru.solvanor.beeline_wallet.utils.LoggerOut

class RegistrationActivity : DisposableActivity(), RegistrationListener {

    /**
     * Passes the broadcast's "Reason" extra, which may be null, to LoggerOut.forceLogout. The
     * receiver is registered in onCreate and removed in onDestroy.
     */
    private val logoutReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LoggerOut.forceLogout(
                this@RegistrationActivity,
                intent.getStringExtra("Reason")
            )
        }
    }

    private lateinit var offersRepo: OffersRepo

    val IDENTIFY_CODE = 1244

    /**
     * Calls function only once no unsigned offers remain. If checkNewOffers returns a non-empty
     * list, an OffersDialog shows it, and the dialog's callback calls acceptOffers with function
     * as its success step. An empty list calls function at once. A failure from either repository
     * call goes to onError.
     */
    private fun checkAllOffersAreSignedAnd(function: () -> Unit) {
        // Shows a network-error alert whose button finishes the activity. Any Throwable thrown
        // while showing the alert is caught and dropped, so the error path never throws.
        val onError = {
            try {
                DialogUtils.showAlertDialog(
                    this,
                    getString(R.string.network_error),
                    getString(R.string.retry_again_later),
                    object : DialogListener {
                        override fun onButtonClick() {
                            finish()
                        }
                    }
                )
            } catch (ignored: Throwable) {

            }
        }
        offersRepo.checkNewOffers(
            {
                if (it.isNotEmpty()) {
                    OffersDialog(this, it) {
                        offersRepo.acceptOffers(
                            it,
                            function,
                            onError
                        )
                    }.show()
                } else {
                    function()
                }
            },
            onError
        )
    }

    private fun checkIfUserIsLoggedIn() {
        // On the token path the loading indicator stays visible, because only showRegisterFragment
        // hides it.
        if (CacheHelper.getToken(this).hasAccessToken()) {
            checkAllOffersAreSignedAnd {
                startActivity(Intent(this, CheckPinActivity::class.java))
                finish()
            }
        } else {
            showRegisterFragment()
        }
    }

    private fun registerReceivers() {
        registerReceiver(
            logoutReceiver,
            IntentFilter("balance.kg.force_logout_event")
        )
    }

    /**
     * Replaces whatever the container holds. When addToBackStack is false, as for the first
     * registration fragment, Back has no fragment step to undo.
     */
    private fun showFragment(fragment: Fragment, addToBackStack: Boolean = true) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.replace(R.id.containerRegistrationActivity, fragment)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    private fun showRegisterFragment() {
        findViewById<ProgressBar>(R.id.loadingIndicator).visibility = View.GONE
        val fragment = RegistrationActivityFragmentOne()
        fragment.setListener(this)
        showFragment(fragment, false)
    }

    private fun unregisterReceivers() {
        unregisterReceiver(logoutReceiver)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reshows the first fragment only for a successful IDENTIFY_CODE result that carries a
        // "phone" extra. The extra's value is never read here.
        if (requestCode == IDENTIFY_CODE && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("phone")) {
            showRegisterFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is paired with unregisterReceivers in onDestroy, so each created
        // instance registers the receiver once and removes it once.
        registerReceivers()
        setContentView(R.layout.activity_registration)
        // offersRepo is lateinit, so it must be assigned before checkIfUserIsLoggedIn reaches
        // checkAllOffersAreSignedAnd on the next line.
        offersRepo = OffersRepo(App.getWalletAPI(this), disposables, this)
        checkIfUserIsLoggedIn()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceivers()
    }

    override fun onGetVirtualNumberClick() {
        // Pushed onto the back stack, so Back returns to the previous registration fragment.
        val f = RequestVirtualNumberFragment()
        f.listener = this
        showFragment(f)
    }

    override fun onNeedVirtualNumber() {
        val f = VirtualNumberInfoFragment()
        f.listener = this
        showFragment(f)
    }

    override fun onNumberRegistered(number: String) {
        CacheHelper.saveRegisteredNumber(this, number)
        GlobalContext.numberPhoneRegistration = number
        // The second fragment receives the registered number as its "number" argument and this
        // activity as its listener.
        showFragment(RegistrationActivityFragmentTwo().apply {
            listener = this@RegistrationActivity
            arguments = Bundle().apply {
                putString("number", number)
            }
        })
        CacheHelper.clearCache(this)
    }

    override fun onTokenReceived(token: AccessToken) {
        // The token is cached before the offers check. The app then counts as logged in even if
        // the check fails and the error dialog finishes the activity.
        CacheHelper.saveToken(this, token)
        App.logEvent("login", EventData("Result", "Success"))
        checkAllOffersAreSignedAnd {
            startActivity(
                Intent(
                    this,
                    CreateNewPinActivity::class.java
                )
            )
            // Finishing removes registration from the stack once PIN creation has started.
            finish()
        }
    }
}
