/*
 * Runs a phone-number transfer form and a list of payment templates on one screen. The number can
 * be typed, pasted from the clipboard when the field gets focus or is tapped while empty, or
 * picked from a contact screen whose result comes back through onActivityResult. The transfer
 * button appears only at nine raw digits, and the payment launcher gets the number with 996 in
 * front. Templates come from GlobalContext once FavoritesPresenter reports favourites loaded. An
 * account-changed broadcast registered in init triggers a reload, and onDestroyView unregisters
 * it.
 */
package ru.solvanor.beeline_wallet.activities.main.blocks.transfer

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.sapereaude.maskedEditText.MaskedEditText

import com.google.android.material.tabs.TabLayout

import kg.balance.commons.logger.EventData

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.SelectContactActivity
import ru.solvanor.beeline_wallet.adapters.TemplatesAdapter
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.PaymentTemplate
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher
import ru.solvanor.beeline_wallet.fragments.DisposableFragment
import ru.solvanor.beeline_wallet.fragments.favorites.FavoritesPresenter
import ru.solvanor.beeline_wallet.fragments.favorites.FavoritesView
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.listeners.OnTextChangedListener
import ru.solvanor.beeline_wallet.utils.PhoneNumberUtil
import ru.solvanor.beeline_wallet.utils.RecyclerAnimation
import ru.solvanor.beeline_wallet.views.toast

/**
 * Listens for template clicks and receives favourites callbacks from FavoritesPresenter.
 */
class ToTheNumberFragment : DisposableFragment(), OnAdapterItemClickListener<PaymentTemplate>, FavoritesView {

    private var recyclerView: androidx.recyclerview.widget.RecyclerView? = null
    private var adapter: TemplatesAdapter? = null

    private var favoritesPresenter: FavoritesPresenter? = null
    private var templatesTitle: TextView? = null

    private var currentPaymentMethod: PaymentMethod? = null

    private var viewModel: ToTheNumberViewModel? = null

    private lateinit var transferTabs: TabLayout
    private lateinit var transferCardFrame: View
    private lateinit var transferCardNumber: MaskedEditText
    private lateinit var transferPhoneNumberFrame: View
    private lateinit var transferPhoneNumber: MaskedEditText
    private lateinit var transferToPhoneBtn: View
    private lateinit var selectContactBtn: View


    /**
     * Each account-changed broadcast asks the presenter to refresh favourites, so the template
     * list follows the active account.
     */
    var accountChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            favoritesPresenter!!.updateFavourites()
        }
    }
    /**
     * Set by init and checked by tabsListener, so the tab handler changes frame visibility only
     * once the views exist.
     */
    private var initialized: Boolean = false

    companion object {
        /**
         * Request code for the contact picker, matched in onActivityResult.
         */
        private const val SELECT_CONTACT_CODE = 123
        fun newInstance() = ToTheNumberFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.to_the_number_fragment, container, false)
        init(view)
        return view
    }

    /**
     * The listeners set here use transferPhoneNumberFrame, selectContactBtn and
     * transferToPhoneBtn, which are assigned further down; this works because the listeners run
     * only on later user input. The presenter is built last, from the cached active payment
     * method, and then the receiver is registered.
     */
    fun init(view: View) {
        transferPhoneNumber = view.findViewById(R.id.new_main_page_fragment_transfer_phone_number)
        transferPhoneNumber.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            transferPhoneNumberFrame.setBackgroundResource(if (hasFocus) R.drawable.transfer_input_bg_focused else R.drawable.transfer_input_bg)
            // Only an empty field is filled from the clipboard, so text the user typed is not
            // overwritten.
            if(hasFocus && transferPhoneNumber.rawText.isEmpty()) {
                checkClipboardForCopiedNumber()
            }
        }
        transferPhoneNumber.setOnClickListener() {
            if (transferPhoneNumber.rawText.isEmpty()) {
                checkClipboardForCopiedNumber()
            }
        }
        transferPhoneNumber.addTextChangedListener(transferPhoneNumberChangeListener)
        transferPhoneNumberFrame = view.findViewById(R.id.new_main_page_fragment_transfer_phone_number_frame)
        transferToPhoneBtn = view.findViewById(R.id.transfer_block_transfer_to_phone_btn)

        transferToPhoneBtn.setOnClickListener {
            // Passes the nine raw digits without the mask characters; validPhoneNumber marks the
            // frame red if the count is wrong.
            if (validPhoneNumber()) onTransferToPhoneClick(transferPhoneNumber.rawText.toString())
        }
        selectContactBtn = view.findViewById(R.id.transfer_block_select_contact_btn)
        recyclerView = view.findViewById(R.id.fragment_templates_recycler)
        templatesTitle = view.findViewById(R.id.templates_title)
        selectContactBtn.setOnClickListener { onSelectContactClick() }
        initialized = true

        currentPaymentMethod = CacheHelper.getActivePaymentMethod(context)
        favoritesPresenter = FavoritesPresenter(context, this, currentPaymentMethod).apply {
            init()
        }

        registerReceivers()
    }

    /**
     * A clipboard with no clip gives an empty string, which fails isNumber and leaves the field as
     * it is. A number that passes is put into international form and then trimmed by
     * contactSelected.
     */
    fun checkClipboardForCopiedNumber() {
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipboardText = clipboard.primaryClip?.getItemAt(0)?.text?.toString() ?: ""
        if (PhoneNumberUtil.isNumber(clipboardText)) contactSelected(PhoneNumberUtil.toInternationalFormat(clipboardText))

    }

    private fun initTransferTabs() {
        listOf(R.string.to_number, R.string.to_elcart).forEach {
            val newTab = transferTabs.newTab().setCustomView(R.layout.main_page_transfer_tab)
            newTab.customView!!.findViewById<TextView>(R.id.text).setText(it)
            transferTabs.addTab(newTab)
        }
    }

    private val tabsListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        // Tab 0 shows the phone frame and hides the card frame; any other tab, or a null tab, does
        // the opposite and moves focus to the card frame.
        override fun onTabSelected(tab: TabLayout.Tab?) {
            if (initialized) {
                if (tab != null && tab.position == 0) {
                    transferCardFrame.visibility = View.GONE
                    transferPhoneNumberFrame.visibility = View.VISIBLE
                    transferPhoneNumberFrame.requestFocus()
                } else {
                    transferCardFrame.visibility = View.VISIBLE
                    transferPhoneNumberFrame.visibility = View.GONE
                    transferCardFrame.requestFocus()
                }
            }
        }
    }

    private val transferPhoneNumberChangeListener = object : OnTextChangedListener() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            transferPhoneNumberFrame.setBackgroundResource(R.drawable.transfer_input_bg_focused)
            // Nine raw digits is a complete local number: the contact button is swapped for the
            // transfer button. Deleting one digit swaps them back.
            if (transferPhoneNumber.rawText.length == 9) {
                selectContactBtn.visibility = View.GONE
                transferToPhoneBtn.visibility = View.VISIBLE
            } else {
                selectContactBtn.visibility = View.VISIBLE
                transferToPhoneBtn.visibility = View.GONE
            }
        }
    }

    fun onSelectContactClick() {
        startActivityForResult(Intent(requireContext(), SelectContactActivity::class.java), SELECT_CONTACT_CODE)
        App.logEvent("Select_Contact", EventData("From", "Main Page"))
    }

    /**
     * A 13-character number such as "+996" followed by nine digits loses its first four characters
     * and leaves nine. Any other length is set as given, so an empty string clears the field.
     */
    fun contactSelected(number: String) {
        if (number.length == 13) transferPhoneNumber.setText(number.substring(4))
        else transferPhoneNumber.setText(number)
    }

    /**
     * Sets the error background as a side effect when the check fails.
     */
    private fun validPhoneNumber(): Boolean {
        return if (transferPhoneNumber.rawText.toString().length != 9) {
            transferPhoneNumberFrame.setBackgroundResource(R.drawable.transfer_input_bg_error)
            false
        } else true
    }

    // Strips a leading 0 or the +996 prefix; any other number is rejected with a toast
    private fun convertPhone(phone: String): String {
        // For example, "0" plus nine digits (10 characters) becomes the nine digits. A number of
        // any other shape returns an empty string after the toast, which clears the field in
        // onActivityResult.
        return if (phone.length == 10 && phone[0] == '0') phone.substring(1)
        else if (phone.length == 13 && phone.substring(0, 4) == "+996") phone.substring(4)
        else {
            toast(getString(R.string.not_resident_phone_number_message))
            ""
        }
    }

    fun onTransferToPhoneClick(phoneNumber: String) {
        // The nine-digit local number becomes a twelve-digit string with the country prefix. On a
        // successful launch the field is cleared through contactSelected("").
        if (PaymentLauncher("MainPage").launch(requireContext(), "996$phoneNumber")) {
            App.logEvent("Transfer", EventData("To", "PhoneNumber"))
            contactSelected("")
        } else {
            Toast.makeText(context, R.string.cannot_recognize_this_number, Toast.LENGTH_SHORT).show()
            // The failure event records the full prefixed number that could not be launched.
            App.logEvent("TransferError", EventData("To", "996$phoneNumber"))
        }
    }

    override fun onFavouritesLoaded() {
        // A new adapter is created each time favourites load, for example after an account change,
        // so no items are kept from the previous list.
        adapter = TemplatesAdapter().apply { listener = this@ToTheNumberFragment }
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        recyclerView!!.adapter = adapter;

        // keep only templates whose service belongs to category 2
        val mobile = ArrayList<PaymentTemplate>()
        // map is used only for its side effect of filling mobile; the list it returns is
        // discarded.
        GlobalContext.paymentTemplates.map {
            if (it.service.categoryId == 2) {
                mobile.add(it)
            }
        }


        // Editing is turned off before the items are set, so the list shows templates for
        // launching only.
        adapter?.apply {
            setupEdit(false)
            items = mobile
            notifyItemsChanged()
        }
        RecyclerAnimation.startAnimation(recyclerView!!, R.anim.main_recycler_anim_layout)

        invalidateViews(mobile)
    }


    override fun onAdapterItemClick(item: PaymentTemplate) {
        // The flag is set before launching, so it is already true when the payment flow starts.
        GlobalContext.savedInTemplates = true
        if (!PaymentLauncher("Templates").launch(requireContext(), item)) {
            // When the launch fails, the message depends on the type of the active payment method:
            // DOS accounts get one string, all other types get another.
            if (CacheHelper.getActivePaymentMethod(requireContext()).type == AccountType.DOS)
                Toast.makeText(requireContext(), R.string.cannot_load_service_umai, Toast.LENGTH_LONG).show()
            else Toast.makeText(requireContext(), R.string.cannot_load_service_balance, Toast.LENGTH_LONG).show()
        }
        // Any exception from the logging step is swallowed, so it cannot affect the launch that
        // has already run.
        try {
            App.logEvent("Template_Click", EventData("Service", item.service.name))
        } catch (e: Exception) {
        }
    }

    private fun invalidateViews(template: ArrayList<PaymentTemplate>) {
        // An empty filtered list hides both the title and the list, so no header appears without
        // templates.
        if (template.isEmpty()) {
            templatesTitle?.visibility = View.GONE
            recyclerView!!.visibility = View.GONE
        }
        else {
            templatesTitle?.visibility = View.VISIBLE
            recyclerView!!.visibility = View.VISIBLE
        }
    }


    override fun resultFirtFavorites() {}
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            resultCode == Activity.RESULT_OK && requestCode == SELECT_CONTACT_CODE -> {
                // The `!!` means a successful result must carry the selected_contact_number extra.
                // The number goes through convertPhone, so only the two accepted formats reach the
                // field.
                transferPhoneNumber.setText(convertPhone(data?.getStringExtra("selected_contact_number")!!))
            }
        }
    }

    override fun errorResponse(error: String?) {
        // The error toast is shown only while the fragment is attached to an activity.
        if (activity != null) {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
        }
    }

    private fun registerReceivers() {
        // The receiver is registered from init, which runs on every onCreateView, and it is
        // unregistered in onDestroyView.
        context?.registerReceiver(accountChangedReceiver, IntentFilter("balance.kg.account_changed_event"))
    }

    private fun unregisterReceivers() {
        context?.unregisterReceiver(accountChangedReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unregisterReceivers()
    }
}
