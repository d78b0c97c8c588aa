/*
 * Lets the user enter a 16-digit card number and start a transfer payment, and lists saved payment
 * templates from category 18. The "number" argument picks the mode: mode 1 pays through the
 * "elcart" service and lists only templates of service 585, while any other value lists the other
 * category-18 templates and runs a BIN check once six digits are typed. onCreateView calls init,
 * which finds the views, creates FavoritesPresenter, registers the account-change receiver and
 * observes checkBinData. The text listener starts BIN checks, and the observer stores serviceCode
 * and binErrorMessage for onTransferToCardClick to read. onDestroyView unregisters the receiver.
 */
package ru.solvanor.beeline_wallet.activities.main.blocks.transfer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.sapereaude.maskedEditText.MaskedEditText
import de.hdodenhof.circleimageview.CircleImageView
import kg.balance.commons.logger.EventData
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.TemplatesAdapter
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.PaymentTemplate
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.extensions.loadImage
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher
import ru.solvanor.beeline_wallet.fragments.DisposableFragment
import ru.solvanor.beeline_wallet.fragments.favorites.FavoritesPresenter
import ru.solvanor.beeline_wallet.fragments.favorites.FavoritesView
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.listeners.OnTextChangedListener
import ru.solvanor.beeline_wallet.utils.RecyclerAnimation
import ru.solvanor.beeline_wallet.utils.ServicesUtil

class ToElcartFragment : DisposableFragment(), OnAdapterItemClickListener<PaymentTemplate>,
    FavoritesView {

    /**
     * Read once in init and passed to the presenter; the click handlers read the active method
     * again from CacheHelper.
     */
    private var currentPaymentMethod: PaymentMethod? = null
    private var initialized = false

    private var adapter: TemplatesAdapter? = null
    private var favoritesPresenter: FavoritesPresenter? = null

    // Elcart
    private var serviceCode: String? = null
    /**
     * Each BIN check result overwrites this together with serviceCode. While it is non-null, a
     * click does not request a new check and shows this message instead.
     */
    private var binErrorMessage: String? = null

    /**
     * rawText holds only the typed characters without mask characters, so its length is compared
     * with 6 and 16.
     */
    lateinit private var transferCardNumber: MaskedEditText
    lateinit private var transferCardFrame: View
    lateinit private var transferToCardBtn: View
    // 1: transfer to Elcart (service 585), 2: transfer to other banks' cards
    private val _number get() = arguments?.getInt("number", 1) ?: 1
    private var templatesTitle: TextView? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Reloads favourites on every account-change broadcast. It uses favoritesPresenter with !!, so
     * it must be registered only after init has created the presenter.
     */
    var accountChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            favoritesPresenter!!.updateFavourites()
        }
    }

    private val transferCardNumberChangeListener = object : OnTextChangedListener() {
        // Runs on every edit. At exactly six raw characters in mode 2 it asks for a BIN check. At
        // 16 it shows the transfer button. Any other length except 6 hides the button, so at 6 the
        // button keeps the state it had at the previous length.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            transferCardFrame.setBackgroundResource(R.drawable.transfer_input_bg_focused)
            when (transferCardNumber.rawText.length) {
                6 -> {
                    if (_number == 2) {
                        // Strips "*" and spaces before toLong, so "123 456" becomes 123456L. Any
                        // other non-digit character would make toLong throw.
                        val binStr =
                            transferCardNumber.rawText.toString().replace("*", "").replace(" ", "")
                        favoritesPresenter!!.checkBin(binStr.toLong())
                    }

                }
                16 -> {
                    transferToCardBtn.visibility = View.VISIBLE
                }
                else -> {
                    transferToCardBtn.visibility = View.GONE
                }
            }
            // Below six characters the bank block from an earlier BIN result is hidden.
            // serviceCode itself is not cleared here.
            if (transferCardNumber.rawText.length < 6) {
                val bankLayout = view!!.findViewById<LinearLayout>(R.id.bank_block)
                bankLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the title and list keep their layout space when no
     * templates match.
     */
    private fun invalidateViews(template: ArrayList<PaymentTemplate>) {
        if (template.isEmpty()) {
            templatesTitle?.visibility = View.INVISIBLE
            recyclerView!!.visibility = View.INVISIBLE
        } else {
            templatesTitle?.visibility = View.VISIBLE
            recyclerView!!.visibility = View.VISIBLE
        }
    }

    private fun registerReceivers() {
        context?.registerReceiver(
            accountChangedReceiver,
            IntentFilter("balance.kg.account_changed_event")
        )
    }

    private fun unregisterReceivers() {
        context?.unregisterReceiver(accountChangedReceiver)
    }

    /**
     * Accepts only exactly 16 raw characters. On failure it marks the frame with the error
     * background, and the click handler then does nothing.
     */
    private fun validCardNumber() : Boolean {
        if (transferCardNumber.rawText.toString().length != 16) {
            transferCardFrame.setBackgroundResource(R.drawable.transfer_input_bg_error)
            return false
        }
        return true
    }

    /**
     * Builds a new adapter on each call and keeps only category-18 templates from
     * GlobalContext.paymentTemplates. For example, a template with categoryId 18 and service id
     * 585 appears only when _number is not 2, and one with id 590 appears only when _number is 2.
     */
    override fun onFavouritesLoaded() {
        adapter = TemplatesAdapter()
        adapter!!.listener = this
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        recyclerView!!.adapter = adapter

        val templates = GlobalContext.paymentTemplates
        val filteredTemplates = ArrayList<PaymentTemplate>()
        if (_number == 2) {
            // map is used only for its side effect of adding to filteredTemplates; its result is
            // discarded.
            templates.map {
                if (it.service.categoryId == 18 && it.service.id != 585)
                    filteredTemplates.add(it)
            }
        } else {
            templates.map {
                if (it.service.categoryId == 18 && it.service.id == 585)
                    filteredTemplates.add(it)
            }
        }
        // The edit mode and items are set before notifyItemsChanged so the list redraws with both.
        adapter?.setupEdit(false)
        adapter?.items = filteredTemplates
        adapter?.notifyItemsChanged()

        RecyclerAnimation.startAnimation(recyclerView!!, R.anim.main_recycler_anim_layout)
        invalidateViews(filteredTemplates)
    }

    override fun resultFirtFavorites() {
    }

    /**
     * The toast is skipped when the fragment has no activity.
     */
    override fun errorResponse(error: String?) {
        if (activity != null) {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Must run before any listener fires, because the lateinit views are assigned here. The
     * presenter is created before registerReceivers because the receiver dereferences it.
     * viewLifecycleOwner is only available once onCreateView is running.
     */
    fun init(view: View) {
        transferCardNumber =
            view.findViewById(R.id.new_main_page_fragment_transfer_card_number)
        transferCardFrame = view.findViewById(R.id.new_main_page_fragment_transfer_card_frame)
        transferCardNumber.onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    transferCardFrame.setBackgroundResource(
                        if (hasFocus) R.drawable.transfer_input_bg_focused else R.drawable.transfer_input_bg
                    )
                }
            }
        transferCardNumber.addTextChangedListener(transferCardNumberChangeListener)
        transferToCardBtn =
            view.findViewById(R.id.transfer_block_transfer_to_card_btn)
        transferToCardBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (validCardNumber()) {
                    onTransferToCardClick(transferCardNumber.rawText.toString())
                }
            }
        })
        initialized = true

        recyclerView =
            view.findViewById<RecyclerView>(R.id.fragment_templates_recycler)
        templatesTitle =
            view.findViewById<TextView>(R.id.bank_templates_title)

        currentPaymentMethod = CacheHelper.getActivePaymentMethod(context)
        favoritesPresenter = FavoritesPresenter(context, this, currentPaymentMethod)
        favoritesPresenter!!.init()
        registerReceivers()
        // Observed with the view's lifecycle as owner, so the observer ends with the fragment's view.
        favoritesPresenter!!.checkBinData.observe(
            viewLifecycleOwner,
            Observer<ResponseModel<String>> {
                // Both fields are replaced on every result, including a null code that comes with
                // an error message.
                serviceCode = it.data
                binErrorMessage = it.message
                // Shows the bank only if a code arrived and at least six characters are still
                // typed. A result that arrives after the user erased digits leaves the block
                // hidden.
                if (serviceCode != null && transferCardNumber.rawText.length >= 6) {
                    val code = serviceCode!!
                    val service = ServicesUtil.getServiceByCode(
                        code,
                        CacheHelper.getActivePaymentMethod(requireContext())
                    )
                    // getServiceByCode may return null, so the icon and name may receive null.
                    var bankImage = service?.image
                    val bankLayout = view!!.findViewById<LinearLayout>(R.id.bank_block)
                    bankLayout.visibility = View.VISIBLE
                    val bankIcon = view!!.findViewById<CircleImageView>(R.id.bank_icon)
                    bankIcon.loadImage(bankImage)
                    val bankName = view!!.findViewById<TextView>(R.id.bank_name)
                    bankName.text = service?.name
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every new view gets a fresh init, which registers the receiver again; onDestroyView
        // balances that registration.
        val view = inflater.inflate(R.layout.to_elcart_fragment, container, false)
        init(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with the registration in init, which runs on every onCreateView.
        unregisterReceivers()
    }

    /**
     * In mode 1 the service is always looked up as "elcart". Otherwise it comes from the last BIN
     * result. If no code and no error are stored yet, a new check is requested and service stays
     * null, so this click ends in the cannot-load toast and the user must tap again after the
     * result arrives.
     */
    fun onTransferToCardClick(cardNumber: String) {
        val activePm = CacheHelper.getActivePaymentMethod(requireContext())
        var service: Service? = null
        if (_number == 1) {
            service = ServicesUtil.getServiceByCode("elcart", activePm)
        } else {
            if (serviceCode == null) {
                if (binErrorMessage == null) {
                    // Unlike the text listener, this sends the whole raw text, normally 16 digits,
                    // which fits in a Long.
                    val binStr =
                        transferCardNumber.rawText.toString().replace("*", "").replace(" ", "")
                    favoritesPresenter!!.checkBin(binStr.toLong())
                }
            } else service = ServicesUtil.getServiceByCode(serviceCode!!, activePm)
        }
        // A found service is launched with the card number and an amount of 0f, and the transfer
        // event is logged.
        if (service != null) {
            val launcher = PaymentLauncher("MainPage")
            launcher.launch(requireContext(), service, cardNumber, 0f)
            App.logEvent("Transfer", EventData("To", "PaymentCard"))
        } else if (binErrorMessage != null) {
            Toast.makeText(requireContext(), binErrorMessage, Toast.LENGTH_LONG).show()
        } else {
            // The fallback toast text depends on the active account type: DOS gets the umai
            // string, and every other type gets the balance string.
            val methodType = CacheHelper.getActivePaymentMethod(requireContext()).type
            if (methodType == AccountType.DOS) {
                Toast.makeText(
                    requireContext(),
                    R.string.cannot_load_service_umai,
                    Toast.LENGTH_LONG
                ).show()
            } else {
                Toast.makeText(
                    requireContext(),
                    R.string.cannot_load_service_balance,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Sets the global savedInTemplates flag before launching the template. When launch returns
     * false, it shows the same account-type-dependent toast as the card transfer.
     */
    override fun onAdapterItemClick(item: PaymentTemplate) {
        GlobalContext.savedInTemplates = true
        val launcher = PaymentLauncher("Templates")
        val launched = launcher.launch(requireContext(), item)

        if (!launched) {
            val methodType = CacheHelper.getActivePaymentMethod(requireContext()).type
            if (methodType == AccountType.DOS) {
                Toast.makeText(requireContext(), R.string.cannot_load_service_umai, Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(requireContext(), R.string.cannot_load_service_balance, Toast.LENGTH_LONG).show()
            }
        }

        // A failure while logging the event is swallowed, so it cannot affect the launch that
        // already happened.
        try {
            App.logEvent("Template_Click", EventData("Service", item.service.name))
        } catch (e: Exception) {
        }
    }
}
