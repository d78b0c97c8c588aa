/*
 * Runs a form for creating or editing a saved payment template. onCreate loads the cached
 * categories for the active payment method, then builds the views and listeners, then fills the
 * form from intent extras. Choosing a category reloads the service spinner and selects its first
 * service. Each service change decides whether the requisite is a phone number or a text field
 * with an optional mask, and empties both inputs. On save the fields are checked, packed into
 * CreatePaymentTemplate and sent as an add or change request, with the reply handled on the main
 * thread.
 */
package ru.solvanor.beeline_wallet.activities

import android.app.Activity
import android.app.DatePickerDialog
import android.os.Bundle
import android.text.InputType
import android.text.method.TextKeyListener
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.Toast

import br.com.sapereaude.maskedEditText.MaskedEditText

import com.r0adkll.slidr.Slidr
import com.redmadrobot.inputmask.MaskedTextChangedListener

import io.reactivex.rxkotlin.subscribeBy

import retrofit2.Response

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.Category
import ru.solvanor.beeline_wallet.entities.CreatePaymentTemplate
import ru.solvanor.beeline_wallet.entities.FavoritesOpirations
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.PaymentTemplate
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.listeners.OnAdapterSelectedListener
import ru.solvanor.beeline_wallet.utils.DateUtil
import ru.solvanor.beeline_wallet.utils.MobileOperatorsUtil
import ru.solvanor.beeline_wallet.utils.RequisiteMasksUtil
import ru.solvanor.beeline_wallet.utils.ServicesUtil

import java.util.Calendar

class TemplateFormActivity : ToolbarActivity() {

    private lateinit var nameInput: EditText
    private lateinit var requisiteInput: EditText
    private lateinit var requisitePhoneInput: MaskedEditText
    private lateinit var sumInput: EditText
    private lateinit var categorySelect: Spinner
    private lateinit var categoriesAdapter:  ArrayAdapter<String>
    private lateinit var serviceSelect: Spinner
    private lateinit var servicesAdapter: ArrayAdapter<String>
    private lateinit var servicesBlock: View
    private lateinit var autoPaymentSwitchFrame: View
    private lateinit var autoPaymentSwitch: Switch
    private lateinit var autoPaymentConfigs: View
    private lateinit var autoPaymentPeriodInput: EditText
    private lateinit var autoPaymentStartInput: EditText
    private lateinit var autoPaymentEndInput: EditText
    private lateinit var selectedService: Service
    private lateinit var paymentMethod: PaymentMethod
    /**
     * Backing list of servicesAdapter; it is changed in place and never reassigned, so
     * notifyDataSetChanged can see the new names.
     */
    private var selectedServicesNames = mutableListOf<String>()
    /**
     * Matches selectedServicesNames index by index, so a spinner position maps straight to a
     * Service.
     */
    private var selectedServices = listOf<Service>()
    private var filterByCategoryId = setOf<Int>()
    private var categories = listOf<Category>()
    /**
     * Non-null only when an existing template was passed in; save then sends changeFavourites
     * instead of addFavourites.
     */
    private var paymentTemplateId: Int? = null
    private val masksUtil = RequisiteMasksUtil

    /**
     * Holds the last picked start date so the next picker opens on it; it starts at the current
     * date.
     */
    private var autoPaymentStartCalendar = Calendar.getInstance()
    private var autoPaymentEndCalendar = Calendar.getInstance()
    /**
     * Kept so the active mask watcher can be detached before another mask is applied.
     */
    private var maskListener: MaskedTextChangedListener? = null

    /**
     * Reads the active payment method and its cached categories, then keeps only the ids listed in
     * the optional "category_ids" extra, in cached order.
     */
    private fun initCategories() {
        paymentMethod = CacheHelper.getActivePaymentMethod(this)
        categories = CacheHelper.loadCategoriesFromCache(this, paymentMethod.type.server)

        if (intent.hasExtra("category_ids")) {
            filterByCategoryId = intent.getIntArrayExtra("category_ids").toSet()
            val copyCategories = mutableListOf<Category>()
            for (i in categories) {
                if (filterByCategoryId.contains(i.id)) {
                    copyCategories.add(i)
                }
            }
            categories = copyCategories
        }

        // finish() only asks for the activity to close; onCreate still goes on to initUI and
        // initParams with the empty list.
        if (categories.isEmpty()) {
            finish()
        }
    }

    /**
     * Needs the views from initUI; the template extra overrides the plain
     * service_id/requisite/amount extras.
     */
    private fun initParams() {
        var serviceId: Int = intent.getIntExtra("service_id", 0)
        var requisite: String? = intent.getStringExtra("requisite")
        var amount: String? = intent.getStringExtra("amount")

        if (intent.hasExtra("template")) {
            setTitle(R.string.edit_favourite)
            val template = intent.getSerializableExtra("template") as PaymentTemplate
            paymentTemplateId = template.id
            nameInput.setText(template.name)
            serviceId = template.service.id
            requisite = template.destination
            // Drops the fraction for display, e.g. 150.0 becomes "150".
            amount = String.format("%.0f", template.amount)
            if (template.repeated) {
                autoPaymentSwitch.isChecked = true
                // On DOS the auto-payment stays hidden, as initUI set it, but the template keeps its
                // repeat settings when saved.
                autoPaymentConfigs.visibility = if (CacheHelper.getActivePaymentMethod(this).type.server.isDos()) View.GONE else View.VISIBLE
                autoPaymentStartInput.setText(template.startRepeatDate)
                autoPaymentEndInput.setText(template.endRepeatDate)
                autoPaymentPeriodInput.setText(template.daysToRepeat)
            }
        }

        // Prefills only when both a service and a requisite are known; otherwise the form stays
        // empty for manual choice.
        if (serviceId != 0 && requisite != null) {
            var service = ServicesUtil.getServiceById(serviceId)

            if (service != null) {
                // Must run before the inputs are filled, because onServiceChange clears both
                // requisite fields.
                onServiceChange(service)

                // The service is fixed here, so the category and service pickers are hidden.
                servicesBlock.visibility = View.GONE

                if (isMobileNumberService(serviceId)) {
                    // The stored phone requisite carries a 3-character code prefix
                    val requisitePhone = requisite.substring(3)
                    requisitePhoneInput.setText(requisitePhone)
                } else {
                    requisiteInput.setText(requisite)
                }

                sumInput.setText(amount)
                nameInput.requestFocus()
            }
        }
    }

    /**
     * Binds all views and listeners; categoriesAdapter is built from the categories already loaded
     * by initCategories.
     */
    private fun initUI() {
        servicesBlock = findViewById(R.id.template_form_services_block)

        categoriesAdapter =  ArrayAdapter(this, R.layout.item_spinner, R.id.txtSpinner, categories.map { it.name })
        categorySelect = findViewById(R.id.template_form_category)
        categorySelect.adapter = categoriesAdapter
        categorySelect.onItemSelectedListener = object : OnAdapterSelectedListener() {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions follow the categories list because the adapter was built from
                // categories.map { it.name }.
                onCategoryChange(categories[position])
            }
        }

        servicesAdapter =  ArrayAdapter(this, R.layout.item_spinner, R.id.txtSpinner, selectedServicesNames)
        serviceSelect = findViewById(R.id.template_form_service)
        serviceSelect.adapter = servicesAdapter
        serviceSelect.onItemSelectedListener = object : OnAdapterSelectedListener() {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position >= 0) {
                    onServiceChange(selectedServices[position])
                }
            }
        }

        nameInput = findViewById(R.id.template_form_name)
        requisiteInput = findViewById(R.id.template_form_requisite)
        requisitePhoneInput = findViewById(R.id.template_form_requisite_phone_number)
        sumInput = findViewById(R.id.template_form_sum)

        autoPaymentSwitchFrame = findViewById(R.id.template_form_autopayment_switch_frame)
        autoPaymentSwitch = findViewById(R.id.template_form_autopayment_switch)
        autoPaymentConfigs = findViewById(R.id.template_form_autopayment_configs)
        autoPaymentStartInput = findViewById(R.id.template_form_autopayment_start)
        autoPaymentPeriodInput = findViewById(R.id.template_form_autopayment_period)
        autoPaymentEndInput = findViewById(R.id.template_form_autopayment_end)

        // Visibility follows the switch state; each time it is turned on, the period is reset to
        // 30.
        autoPaymentSwitch.setOnCheckedChangeListener { compoundButton, isChecked ->
            autoPaymentConfigs.visibility = if (autoPaymentSwitch.isChecked) View.VISIBLE else View.GONE
            if (autoPaymentSwitch.isChecked) {
                autoPaymentPeriodInput.setText("30")
            }
        }

        autoPaymentStartInput.setOnClickListener {
            DatePickerDialog(this, object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                    onDateSet(autoPaymentStartCalendar, autoPaymentStartInput, year, monthOfYear, dayOfMonth)
                }
            }, autoPaymentStartCalendar.get(Calendar.YEAR), autoPaymentStartCalendar.get(Calendar.MONTH), autoPaymentStartCalendar.get(Calendar.DAY_OF_MONTH)).show()
        }

        autoPaymentEndInput.setOnClickListener {
            DatePickerDialog(this, object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                    onDateSet(autoPaymentEndCalendar, autoPaymentEndInput, year, monthOfYear, dayOfMonth)
                }
            }, autoPaymentEndCalendar.get(Calendar.YEAR), autoPaymentEndCalendar.get(Calendar.MONTH), autoPaymentEndCalendar.get(Calendar.DAY_OF_MONTH)).show()
        }

        // The period field only reacts to clicks with a notice that it can't be changed.
        autoPaymentPeriodInput.setOnClickListener {
            Toast.makeText(this, R.string.parameter_not_changeable, Toast.LENGTH_SHORT).show()
        }

        findViewById<View>(R.id.template_form_save_button).setOnClickListener {
            save()
        }

        // Auto-payment is not offered when the active method's server is DOS, and it stays hidden
        // even for a repeated template.
        if (CacheHelper.getActivePaymentMethod(this).type.server.isDos()) {
            autoPaymentSwitchFrame.visibility = View.GONE
            autoPaymentConfigs.visibility = View.GONE
        }
    }

    /**
     * month is zero-based, as both DatePicker and Calendar use it; the error set by formValid is
     * cleared once a date is chosen.
     */
    private fun onDateSet(calendar: Calendar, editText: EditText, year: Int, month: Int, day: Int) {
        calendar.set(year, month, day)
        editText.setText(DateUtil.formatDate(calendar.time))
        editText.error = null
    }

    /**
     * Refills the service list for the category and selects the first service directly, so the
     * requisite inputs update at once.
     */
    private fun onCategoryChange(category: Category) {

        selectedServices = ServicesUtil.getServicesByCategory(category.id)
        selectedServicesNames.clear()
        selectedServicesNames.addAll(selectedServices.map { it.name })
        servicesAdapter.notifyDataSetChanged()

        if (selectedServices.isNotEmpty()) {
            serviceSelect.setSelection(0)
            onServiceChange(selectedServices[0])
        } else {
            clearMaskForRequisiteInput()
        }
    }

    private fun onServiceChange(service: Service) {
        selectedService = service
        invalidateRequisiteInputs()
    }

    /**
     * Nothing is sent unless every check in formValid passes.
     */
    private fun save() {
        if (formValid()) {
            val name = nameInput.text.toString()
            val requisite = getRequisite()
            val serviceId = selectedService.id.toString()
            val sum = sumInput.text.toString()
            val repeated = autoPaymentSwitch.isChecked
            val daysToRepeat = autoPaymentPeriodInput.text.toString()
            val startRepeatDate = autoPaymentStartInput.text.toString()
            val endRepeadDate = autoPaymentEndInput.text.toString()

            val data = CreatePaymentTemplate(name, requisite,
                                        serviceId, sum,
                                        repeated, daysToRepeat,
                                        startRepeatDate, endRepeadDate)

            // Starts as a create request and is replaced by a change request when
            // paymentTemplateId is set; only the final request is subscribed.
            var request = App.getWalletAPI(this).addFavourites(data)

            paymentTemplateId?.let {
                request = App.getWalletAPI(this).changeFavourites(it,  data)
            }

            // The subscription is kept in disposables; onNext and onError run on the main thread
            // through ObserveOnMainThread.
            disposables.add(request
                    .compose(ObserveOnMainThread())
                    .subscribeBy (onError = ::createError, onNext = ::createSuccess))
        }
    }

    /**
     * Three outcomes: an empty body shows a service problem, a non-SUCCESS status shows the
     * server's message, and SUCCESS returns RESULT_OK and closes.
     */
    private fun createSuccess(body: Response<ResponseModel<FavoritesOpirations>>) {
        if (body.body() != null) {
            if (body.body()!!.status == ServerStatus.SUCCESS) {
                Toast.makeText(this, R.string.template_saved, Toast.LENGTH_LONG).show()
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                Toast.makeText(this, body.body()!!.data.message, Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(this, R.string.service_problem, Toast.LENGTH_LONG).show()
        }
    }

    private fun createError(e: Throwable) {
        Toast.makeText(this, R.string.intertnet_problem, Toast.LENGTH_LONG).show()
    }

    /**
     * Returns true when valid, despite the name errors. Every check runs, so all empty fields get
     * an error at once; focus ends on the last failing field, and name has the last word because
     * it is checked last.
     */
    private fun formValid(): Boolean {
        var errors = true

        if (autoPaymentSwitch.isChecked) {
            if (autoPaymentStartInput.text.isBlank()) {
                autoPaymentStartInput.error = getString(R.string.please_fill_this_field)
                autoPaymentStartInput.requestFocus()
                errors = false
            }
            if (autoPaymentEndInput.text.isBlank()) {
                autoPaymentEndInput.error = getString(R.string.please_fill_this_field)
                autoPaymentEndInput.requestFocus()
                errors = false
            }
        }
        if (isMobileNumberService(selectedService.id)) {
            // The phone is valid only when exactly 9 raw digits were entered, with the mask
            // characters excluded.
            if (requisitePhoneInput.getRawText().length != 9) {
                requisitePhoneInput.error = getString(R.string.please_fill_this_field)
                requisitePhoneInput.requestFocus()
                errors = false
            }
        }
        if (!isMobileNumberService(selectedService.id)) {
            if (requisiteInput.text.isBlank()) {
                requisiteInput.error = getString(R.string.please_fill_this_field)
                requisiteInput.requestFocus()
                errors = false
            }
        }
        if (sumInput.text.isBlank()) {
            sumInput.error = getString(R.string.please_fill_this_field)
            sumInput.requestFocus()
            errors = false
        }

        if (nameInput.text.isBlank()) {
            nameInput.error = getString(R.string.please_fill_this_field)
            nameInput.requestFocus()
            errors = false
        }

        return errors
    }

    /**
     * Shows the phone input for mobile-number services and the text input otherwise, applying the
     * service's mask when it has one. Both fields are emptied at the end so text from the last
     * service is not carried over.
     */
    private fun invalidateRequisiteInputs() {
        if (isMobileNumberService(selectedService.id)) {
            requisiteInput.visibility = View.GONE
            requisitePhoneInput.visibility = View.VISIBLE
        } else {
            requisiteInput.visibility = View.VISIBLE
            requisitePhoneInput.visibility = View.GONE

            // The old mask is removed first so a plain service never keeps a mask from the
            // previous one.
            clearMaskForRequisiteInput()
            if (ServicesUtil.hasRequisiteMask(selectedService)) {
                setMaskForRequisiteInput(selectedService.requisiteMask!!)
            }
        }

        requisitePhoneInput.setText("")
        requisiteInput.setText("")
    }

    /**
     * Reads the active payment method on each call, so the result follows the method cached right
     * now.
     */
    private fun isMobileNumberService(serviceId: Int): Boolean {
        val paymentMethod = CacheHelper.getActivePaymentMethod(this)
        return MobileOperatorsUtil.isMobileNumberService(paymentMethod, serviceId)
    }

    /**
     * Visibility decides the source: the text field is returned as typed, while the phone field
     * gets the other_code prefix, matching the 3-character prefix that initParams strips.
     */
    private fun getRequisite(): String {
        if (requisiteInput.visibility == View.VISIBLE) {
            return requisiteInput.text.toString()
        }
         return getString(R.string.other_code) + requisitePhoneInput.getRawText()
    }

    /**
     * Returns requisiteInput to free text, with no hint, watcher, focus handler or digit limit.
     */
    private fun clearMaskForRequisiteInput() {
        requisiteInput.hint = ""

        if (maskListener != null) {
            requisiteInput.removeTextChangedListener(maskListener)
            maskListener = null
        }

        requisiteInput.setOnFocusChangeListener(null)
        requisiteInput.inputType = InputType.TYPE_CLASS_TEXT
        requisiteInput.keyListener = TextKeyListener.getInstance()
    }

    /**
     * The raw mask is shown as the hint and converted into MaskedTextChangedListener's format. The
     * same listener handles text changes and focus changes.
     */
    private fun setMaskForRequisiteInput(requisiteMask: String) {
        requisiteInput.hint = requisiteMask

        val mask = masksUtil.convert(requisiteMask)

        maskListener = MaskedTextChangedListener(mask, requisiteInput)
        requisiteInput.addTextChangedListener(maskListener)
        requisiteInput.setOnFocusChangeListener(maskListener)

        // Masks made only of numbers also switch to the number keyboard and limit keys to the
        // digits the util allows.
        if (masksUtil.hasOnlyNumbers(requisiteMask)) {
            requisiteInput.inputType = InputType.TYPE_CLASS_NUMBER
            val digits = masksUtil.getDigitsForMask(requisiteMask)
            requisiteInput.keyListener = digits
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Slidr.attach(this)
        setContentView(R.layout.activity_template_form)

        setTitle(R.string.new_favourite)

        // Order matters: categories must be loaded before initUI builds its adapter, and the views
        // must exist before initParams fills them.
        initCategories()

        initUI()
        initParams()
    }
}
