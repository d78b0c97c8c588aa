/*
 * Runs a multi-step payment flow in one container by swapping fragments as the PayListener
 * callbacks move forward: an entry form, a confirmation page, an optional 3-D Secure page, then a
 * receipt. The view model is filled from the launching intent's extras before the UI is built, and
 * the step-one form is set up from it. When the confirmation callback fires, it writes the
 * service, amount, requisite and details back into the view model, so going back rebuilds the form
 * with them. currentStep records which page is showing and decides what back navigation does.
 */
package ru.solvanor.beeline_wallet.features.payment

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import java.util.Date
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity
import ru.solvanor.beeline_wallet.entities.Address
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PayModel
import ru.solvanor.beeline_wallet.entities.PaymentData
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.listeners.PayListener
import ru.solvanor.beeline_wallet.listeners.ToolbarControlListener
import ru.solvanor.beeline_wallet.utils.ServicesUtil
import ru.solvanor.beeline_wallet.views.toast

class PaymentActivity : ToolbarActivity(), PayListener,
    ToolbarControlListener {

    /**
     * These are the extra names PaymentActivityViewModel.initWithExtras reads, so callers that
     * launch this activity must use the same keys.
     */
    companion object Keys {
        const val KEY_SERVICE = "service"
        const val KEY_TITLE = "title"
        const val KEY_ICON = "icon"
        const val KEY_REQUISITE = "requisite"
        const val KEY_PAYMENT_AMOUNT = "payment_amount"
        const val KEY_PAYMENT_AMOUNT_CONSTANT = "payment_amount_constant"
        const val KEY_PAYMENT_NOTIFY_NUMBERS = "payment_required_numbers"
        const val KEY_DETAILS = "details"
    }

    /**
     * 1 is the entry form, 2 confirmation, 3 the 3-D Secure page and 4 the receipt; only
     * onBackPressed reads it.
     */
    private var currentStep = 1

    private lateinit var viewModel: PaymentActivityViewModel

    /**
     * A new form is built on every call, so its values always come from the view model's current
     * state. Hot buttons are off when the amount is fixed.
     */
    private fun createFragmentOne(): FragmentPayOne {
        val fragment = FragmentPayOne()
        fragment.setListener(this)
        fragment.setHotButtonsActive(!viewModel.amountIsConstant)
        fragment.setAmountIsConstant(viewModel.amountIsConstant)
        fragment.setContactsButtonEnabled(viewModel.isMobileService(this))

        // setData runs only when the service has a category id; otherwise the form is shown
        // without prefilled values.
        viewModel.service.categoryId?.let {
            fragment.setData(
                viewModel.icon,
                viewModel.service.name,
                viewModel.service.id,
                viewModel.requisite,
                viewModel.amount,
                it,
                viewModel.notifyNumbers,
                viewModel.details
            )
        }
        return fragment
    }

    override fun goToMainPage() {
        val intent = Intent(this, NewMainActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun initUI() {
        val title = viewModel.getTitle(getString(R.string.titleUslugi))
        setTitle(title)
        showFragment(createFragmentOne())
    }

    /**
     * Must run before initUI, because createFragmentOne reads service and the other fields that
     * initWithExtras sets. If the intent has no extras, the lateinit service stays unset.
     */
    private fun initVM() {
        viewModel = ViewModelProvider(this).get(PaymentActivityViewModel::class.java)
        viewModel.initWithExtras(this, intent.extras)
        // The view model posts true when the service's server differs from the active payment
        // method's server, and this observer warns the user with a toast.
        viewModel.serviceAndServerInconsistencyFound.observe(this, Observer { found ->
            if (found) {
                toast(this@PaymentActivity, R.string.please_pay_attention_to_payment_details)
            }
        })
    }

    /**
     * replace keeps only one step fragment in the container. No back stack entry is added, so
     * onBackPressed handles going back.
     */
    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
            .commit()
    }

    /**
     * From confirmation or 3-D Secure, back returns to a rebuilt form. From step 1 or the receipt
     * (step 4), it closes the activity.
     */
    override fun onBackPressed() {
        when (currentStep) {
            2, 3 -> {
                showFragment(createFragmentOne())
                currentStep = 1
            }
            else -> finish()
        }
    }

    /**
     * The global flag is cleared on every close, including when onBackPressed calls finish.
     */
    override fun finish() {
        super.finish()
        GlobalContext.savedInTemplates = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        // Slidr lets the user swipe the activity away; edge(true) limits the gesture to the screen
        // edge.
        val config = SlidrConfig.Builder().edge(true).build()
        Slidr.attach(this, config)
        initVM()
        initUI()
    }

    override fun openConfirmationPage(

        service: Service,
        account: String,
        amount: String,
        serviceId: Int,
        message: String, title: String,
        yarosComment: String?,
        comment: String?,
        phones: List<String>,
        icon: String,
        smsSent: Boolean,
        paymentData: PaymentData,

        address: Address?,
        paymentMethod: PaymentMethod,
        details: Map<String, String>
    ) {
        // Stores the entered values so a back press restores them in step one. An amount that does
        // not parse becomes 0f (for example "abc" → 0f), while FragmentPayTwo still receives the
        // raw string.
        viewModel.service = service
        viewModel.amount = amount.toFloatOrNull() ?: 0f
        viewModel.requisite = account
        viewModel.details = details

        val fragment = FragmentPayTwo.newInstance(
            service,
            account,
            amount,
            serviceId,
            message,
            title,
            yarosComment,
            phones,
            icon
        ).apply {
            setPaymentMethod(paymentMethod)
            setAddress(address)
            setPaymentData(paymentData)
            setToolbarControlListener(this@PaymentActivity)
            setListener(this@PaymentActivity)
            setDetails(details)
            // The comment is set as a property because newInstance takes no such argument.
            comments = comment
        }
        showFragment(fragment)
        currentStep = 2
    }

    override fun open3DSecureConfirmationPage(
        service: Service,
        payModel: PayModel
    ) {
        showFragment(FragmentPay3DS.newInstance(service, payModel).apply {
            listener = this@PaymentActivity
        })
        currentStep = 3
    }

    override fun openFinishPage(
        number: String,
        nameService: String,
        points: String,
        bill: String,
        serviceId: Int,
        serviceIcon: String
    ) {
        val fragmentPayThree: Fragment =
            FragmentPayThree.newInstance(
                number,
                nameService,
                points,
                bill,
                serviceId,
                serviceIcon,
                this
            )
        // The receipt type depends on the service code for the active payment method. "lovikg"
        // shows LoviReceiptFragment dated now; any other code shows fragmentPayThree, which is
        // built in both cases.
        val paymentMethod = CacheHelper.getActivePaymentMethod(this)
        val serviceCode = ServicesUtil.getServiceCode(serviceId, paymentMethod)

        showFragment(if (serviceCode == "lovikg") {
            LoviReceiptFragment.newInstance(
                number,
                bill,
                Date(),
                this
            )
        } else {
            fragmentPayThree
        })
        // onBackPressed has no case for 4, so back from the receipt finishes the activity.
        currentStep = 4
    }

}
