/*
 * Wires the more page's views to a listener and updates them as data arrives. initUI must run
 * first, because it assigns every lateinit view and block that the other methods touch. Calling
 * userInfoLoaded, limitsLoaded, showCurrentLanguage or setLang before it throws. Taps go straight
 * to MorePageUIListener, except the three language switches, which go to setLang. setLang stores
 * the new language, shows a progress dialog and unsubscribes from the old language's push topic.
 * When that task ends, or after three seconds, a shared flag lets only the first of them dismiss
 * the dialog and call onLangChanged.
 */
package ru.solvanor.beeline_wallet.activities.main.morepage

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.google.firebase.messaging.FirebaseMessaging
import kg.balance.commons.logger.EventData
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.main.blocks.accountinfo.AccountInfoBlock
import ru.solvanor.beeline_wallet.dialogs.accountselector.BalanceServer
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.user.AccountLimit

class MorePageUI(val listener:MorePageUIListener) {

    /**
     * Built eagerly with the listener, unlike the lateinit fields below; its init(view) call in
     * initUI binds it to the layout.
     */
    private var accountInfoBlock:AccountInfoBlock = AccountInfoBlock(listener)
    private lateinit var dailyLimitBlock: DailyLimitBlock
    private lateinit var monthlyLimitBlock: MonthlyLimitBlock
    private lateinit var settingsBtn:View

    private lateinit var langSwitchRu:TextView
    private lateinit var langSwitchKy:TextView
    private lateinit var langSwitchEn:TextView

    private lateinit var progress:CustomProgressFragmentDialog

    fun initUI(view:View, context:Context){
        accountInfoBlock.init(view)

        monthlyLimitBlock = MonthlyLimitBlock(view)
        dailyLimitBlock = DailyLimitBlock(view)

        // Only the daily limit block forwards taps, to onIdentificationClick; the monthly block
        // gets no click listener here.
        dailyLimitBlock.setOnClickListener { listener.onIdentificationClick() }
        // A new dialog is made on each initUI call with the given context; setLang shows it and
        // the language callbacks dismiss it.
        progress = CustomProgressFragmentDialog(context)

        settingsBtn = view.findViewById(R.id.more_page_settings_btn)
        settingsBtn.setOnClickListener { listener.onSettingsClick() }

        view.findViewById<View>(R.id.more_page_my_qr_btn).setOnClickListener { listener.onMyQrClick() }

        view.findViewById<View>(R.id.more_page_help_btn).setOnClickListener { listener.onHelpClick() }

        view.findViewById<View>(R.id.referal_btn).setOnClickListener { listener.onReferalClick() }

        langSwitchRu = view.findViewById(R.id.language_switch_ru)
        langSwitchKy = view.findViewById(R.id.language_switch_ky)
        langSwitchEn = view.findViewById(R.id.language_switch_en)

        langSwitchRu.setOnClickListener { setLang("ru") }
        langSwitchKy.setOnClickListener { setLang("ky") }
        langSwitchEn.setOnClickListener { setLang("en") }
    }

    /**
     * Only enables the settings button; nothing in this class ever disables it.
     */
    fun userInfoLoaded() {
        settingsBtn.isEnabled = true
    }

    fun limitsLoaded(limits: List<AccountLimit>, server:BalanceServer) {
        // The limit blocks are shown only for the UMAI server; for any other server both are
        // hidden and limits is not read at all.
        if(server == BalanceServer.UMAI){
            monthlyLimitBlock.show(limits)
            dailyLimitBlock.show(limits)
        } else {
            monthlyLimitBlock.hide()
            dailyLimitBlock.hide()
        }
    }

    /**
     * Forwards the refreshing state to the account info block; nothing else in this class reacts
     * to it.
     */
    fun setBalanceUpdating(updating: Boolean) {
        accountInfoBlock.setRefreshing(updating)
    }
    /**
     * Resets all three switches to a transparent background and secondary text colour, then
     * highlights one; any stored value other than "ru" or "en" highlights the ky switch.
     */
    fun showCurrentLanguage(context: Context) {
        val currentLang = CacheHelper.getSelectedLanguage(context)
        langSwitchRu.setBackgroundResource(android.R.color.transparent)
        langSwitchEn.setBackgroundResource(android.R.color.transparent)
        langSwitchKy.setBackgroundResource(android.R.color.transparent)
        langSwitchRu.setTextColor(context.resources.getColor(R.color.secondaryTextColor))
        langSwitchEn.setTextColor(context.resources.getColor(R.color.secondaryTextColor))
        langSwitchKy.setTextColor(context.resources.getColor(R.color.secondaryTextColor))

        when(currentLang){
            "ru"->{
                langSwitchRu.setBackgroundResource(R.drawable.multi_switch_slider)
                langSwitchRu.setTextColor(context.resources.getColor(R.color.primaryTextColor))
            }
            "en"->{
                langSwitchEn.setBackgroundResource(R.drawable.multi_switch_slider)
                langSwitchEn.setTextColor(context.resources.getColor(R.color.primaryTextColor))
            }
            else->{
                langSwitchKy.setBackgroundResource(R.drawable.multi_switch_slider)
                langSwitchKy.setTextColor(context.resources.getColor(R.color.primaryTextColor))
            }
        }
    }

    /**
     * Skips everything when the choice equals the stored language and a language is already marked
     * as set. currentLang is read before the new value is saved, so it still names the old topic:
     * switching from ru to en unsubscribes from "ru_lang".
     */
    private fun setLang(newLang:String) {
        val currentLang = CacheHelper.getSelectedLanguage(langSwitchRu.context)
        if(currentLang==newLang && CacheHelper.isLanguageSet(langSwitchEn.context)){
            return
        }
        App.logEvent("SetLanguage", EventData("Language", newLang))
        progress.show()
        CacheHelper.setSelectedLanguage(langSwitchRu.context, newLang)

        // Shared by the three task callbacks and the delayed fallback, which all run on the main
        // thread; whichever runs first finishes the change and the rest return.
        var langChangeHandled = false
        // Completion also fires on failure or cancellation, so the flag stops the failure and
        // cancel listeners from repeating the same dismiss and callback.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("${currentLang}_lang").addOnCompleteListener {
            if(langChangeHandled) return@addOnCompleteListener
            langChangeHandled = true
            progress.dismiss()
            listener.onLangChanged()
        }.addOnFailureListener {
            if(langChangeHandled) return@addOnFailureListener
            langChangeHandled = true
            progress.dismiss()
            listener.onLangChanged()
        }.addOnCanceledListener {
            if(langChangeHandled) return@addOnCanceledListener
            langChangeHandled = true
            progress.dismiss()
            listener.onLangChanged()
        }
        // Handler() binds to the calling thread's looper, here the main thread that dispatched the
        // click.
        val handler = Handler()

        // fallback in case the topic task never reports back
        handler.postDelayed({
            // Three seconds later this fires only if the task has not reported back; any throw,
            // e.g. if the page is gone, is ignored.
            if(langChangeHandled) return@postDelayed
            langChangeHandled = true
            try {
                progress.dismiss()
                listener.onLangChanged()
            } catch (e:Throwable){}
        }, 3000)
    }

    /**
     * Passes the payment method straight to accountInfoBlock, which also holds the listener for
     * its own callbacks.
     */
    fun updateAccountInfo(paymentMethod: PaymentMethod) {
        accountInfoBlock.updateInfo(paymentMethod)
    }
}
