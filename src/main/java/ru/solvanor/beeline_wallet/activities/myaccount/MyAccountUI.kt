/*
 * Binds and drives the account screen. A host calls init once with the inflated view to look up
 * the widgets and wire the click handlers, the date-range picker and the offer list. It then
 * pushes data in through showBalance, updatePieChart, updateCashBack, updatePricePlan and
 * changePaymentMethod. Most methods only switch visibility between paired blocks (progress against
 * content, zero against non-zero cashback, operator-specific sections), so what is shown depends
 * on the order in which these calls arrive. User actions go out through MyAccountUiListener, and
 * offers come from a CvmOffersRepo whose LiveData is observed for the given lifecycle owner.
 */
package ru.solvanor.beeline_wallet.activities.myaccount

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.ColorTemplate
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kg.balance.commons.logger.EventData
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.RemoteConfigs
import ru.solvanor.beeline_wallet.activities.InformationIdentificationActivity
import ru.solvanor.beeline_wallet.activities.main.mainpage.cvm.CvmOfferDialog
import ru.solvanor.beeline_wallet.activities.main.mainpage.cvm.CvmOffersAdapter
import ru.solvanor.beeline_wallet.activities.main.mainpage.cvm.CvmOffersRepo
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.dialogs.accountselector.BalanceServer
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.CashBack
import ru.solvanor.beeline_wallet.entities.Expenses
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.PricePlan
import ru.solvanor.beeline_wallet.entities.bazinga.MyResult
import ru.solvanor.beeline_wallet.entities.cvm.CvmOffer
import ru.solvanor.beeline_wallet.enums.MobileOperator
import ru.solvanor.beeline_wallet.extensions.setVisible
import ru.solvanor.beeline_wallet.features.covid.CheckCertificationActivity
import ru.solvanor.beeline_wallet.features.covid.CovidCertificationActivity
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.utils.DateUtil
import ru.solvanor.beeline_wallet.utils.MobileOperatorsUtil
import ru.solvanor.beeline_wallet.views.toast
import ru.slybeaver.slycalendarview.SlyCalendarDialog

/**
 * Registered as the SlyCalendarDialog callback in init, so a picked range arrives in
 * onDataSelected. Every lateinit view field is assigned in init, so no other public method may run
 * before init.
 */
class MyAccountUI(
        val listener: MyAccountUiListener,
        val context: Context
) : SlyCalendarDialog.Callback {

    /**
     * Created in init and read only by updateLabel.
     */
    private lateinit var myCalendar: Calendar
    /**
     * Set by onDataSelected and cleared by the next updatePieChart. While it is true,
     * updatePieChart keeps the labels of the picked range instead of writing the default range.
     */
    private var isSelectedDate: Boolean = false

    private lateinit var number_of_phone: TextView
    private lateinit var phoneNumber: TextView
    private lateinit var balanceWholeText: TextView
    private lateinit var balanceFractionText: TextView
    private lateinit var pieChart: PieChart
    private lateinit var sumOfPeriodWhole: TextView
    private lateinit var sumOfPeriodWholeFraction: TextView
    private lateinit var fromDate: TextView
    private lateinit var toDate: TextView
    private lateinit var date_time: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var not_balance: LinearLayout
    private lateinit var forNotBeeline: TextView
    private lateinit var isZeroForBeeline: TextView
    private lateinit var covidBlock: LinearLayout
    private lateinit var covidCertification: ConstraintLayout
    private lateinit var covPass: ConstraintLayout
    private lateinit var progressBalance: ProgressBar
    private lateinit var progressPieChart: ProgressBar
    private lateinit var cashBackIsNotZero: LinearLayout
    private lateinit var cashBackIsZero: LinearLayout
    private lateinit var sumOfCashBackWhole: TextView
    private lateinit var sumOfCashBackFraction: TextView
    private lateinit var dateOfCashBack: TextView
    private lateinit var textOfCashBack: TextView
    private lateinit var accrualDate: TextView
    private lateinit var accrualDateBlock: LinearLayout

    private lateinit var cash_back: LinearLayout
    private lateinit var balance: LinearLayout
    private lateinit var toUseCashback: Button
    private lateinit var blockOfCashBack: LinearLayout

    /**
     * Attached to recyclerView only inside updatePieChart, so the expense list stays without an
     * adapter until the first expense data arrives.
     */
    private val adapter = ExpensesAdapter()

    private lateinit var iconOfOperator: ImageView
    private lateinit var tarif: TextView
    private lateinit var priceOfPlan: LinearLayout
    private lateinit var control_of_expenses: LinearLayout
    private lateinit var tariff_is_not_ivi: TextView
    private var to: String = ""
    private var from: String = ""
    /**
     * Created with the object, unlike cvmOffersRepo, which needs the disposables passed to init.
     */
    private var cvmOffersAdapter = CvmOffersAdapter()
    private lateinit var cvmOffersRepo: CvmOffersRepo
    private lateinit var cvmOffersRecycler: RecyclerView
    private lateinit var cvmOffersBlock: LinearLayout

    /**
     * Splits a two-decimal string by position: the last two characters are the fraction, and the
     * whole part ends three characters from the end (before the separator). For example, 1234.5
     * gives "1234.50", so the whole part is correctSum("1234") = "1 234" and the fraction is "50".
     */
    private fun showAmount(amount: Double) {
        val numbers = String.format("%.2f", amount)
        sumOfPeriodWhole.text =
                sumOfPeriodWhole.context.getString(R.string.soms_dot, correctSum(numbers.substring(0, numbers.length - 3)))
        sumOfPeriodWholeFraction.text = numbers.substring(numbers.length - 2)
    }

    /**
     * Same split as showAmount, but without correctSum grouping. The separator swap does not
     * change the positions, so 12.5 shows "12" and "50".
     */
    private fun showBalanceCashBack(balance: Double) {
        val numbers = String.format("%.2f", balance).replace('.', ',')
        sumOfCashBackWhole.text =
                sumOfCashBackWhole.context.getString(R.string.soms_dot, numbers.substring(0, numbers.length - 3))
        sumOfCashBackFraction.text = numbers.substring(numbers.length - 2)
    }

    private fun updateLabel(): String {
        val myFormat = "dd.MM.yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        return sdf.format(myCalendar.time)
    }

    fun changePaymentMethod(pm: PaymentMethod) {
        if (pm.type == AccountType.BEELINE && CacheHelper.getCashBackIs(context)) {
            cashBackIsNotZero.visibility = View.VISIBLE
            forNotBeeline.visibility = View.GONE
            isZeroForBeeline.visibility = View.VISIBLE
            cashBackIsZero.visibility = View.GONE
            toUseCashback.visibility = View.VISIBLE
        } else {
            cashBackIsNotZero.visibility = View.GONE
            cashBackIsZero.visibility = View.VISIBLE
            forNotBeeline.visibility = View.VISIBLE
            isZeroForBeeline.visibility = View.GONE
            accrualDateBlock.visibility = View.GONE
            toUseCashback.visibility = View.GONE
        }
    }

    /**
     * Drops the first three characters and regroups the rest as "0 " plus groups of 3, 2, 2 and
     * the remainder. For example, "1234567890123" becomes "0 456 78 90 123". Strings shorter than
     * 5 characters are returned unchanged. Any other input needs at least 10 characters, because
     * the fixed substring ranges reach index 7 of the remainder.
     */
    fun correctNumber(_number: String): String {
        if (_number.length < 5) {
            return _number
        }
        val number = _number.substring(3)
        var ans = "0 "
        ans += number.substring(0, 3) + " "
        ans += number.substring(3, 5) + " "
        ans += number.substring(5, 7) + " "
        ans += number.substring(7)
        return ans
    }

    /**
     * Inserts one space before the last three characters, but only for lengths 4 to 6: "1234"
     * gives "1 234", "12345" gives "12 345" and "123456" gives "123 456". Any other length,
     * including 7 or more digits, is returned as is.
     */
    fun correctSum(str: String): String {
        if (str.length == 4) {
            val numbers1 = str.substring(0, 1)
            val numbers2 = str.substring(1, str.length)
            return "$numbers1 $numbers2"
        } else if (str.length == 5) {
            val numbers1 = str.substring(0, 2)
            val numbers2 = str.substring(2, str.length)
            return "$numbers1 $numbers2"
        } else if (str.length == 6) {
            val numbers1 = str.substring(0, 3)
            val numbers2 = str.substring(3, str.length)
            return "$numbers1 $numbers2"
        }
        return str
    }

    // Hides labels of slices under 4% and drops the last two characters of the formatted value
    class DecimalRemover(pieChart: PieChart) : PercentFormatter(pieChart) {
        override fun getFormattedValue(value: Float): String {
            if (value < 4) {
                return ""
            }
            // Cuts the last two characters of the formatted text. For example, a value formatted
            // as "12.3" becomes "12%".
            val str = mFormat.format(value)
            return str.substring(0, str.length - 2) + "%"
        }
    }

    /**
     * Must run once before any other method: it assigns every lateinit view, sets the loading
     * state, attaches listeners and observers, and applies the operator layout for the cached
     * active payment method.
     */
    @SuppressLint("CutPasteId")
    fun init(lifecycleOwner: LifecycleOwner, view: View, disposables: CompositeDisposable, supportFragmentManager: FragmentManager) {
        phoneNumber = view.findViewById(R.id.number_of_phone)
        balanceWholeText = view.findViewById(R.id.balanceWholeText)
        balanceFractionText = view.findViewById(R.id.balanceFractionText)
        cvmOffersRecycler = view.findViewById(R.id.accountPageCvmOffersRecycler)

        pieChart = view.findViewById(R.id.pieChart)
        sumOfPeriodWhole = view.findViewById(R.id.sumOfPeriodWhole)
        sumOfPeriodWholeFraction = view.findViewById(R.id.sumOfPeriodWholeFraction)
        fromDate = view.findViewById(R.id.from_date)
        toDate = view.findViewById(R.id.to_date)
        iconOfOperator = view.findViewById(R.id.icon_of_operator)
        tarif = view.findViewById(R.id.tarif)
        cvmOffersBlock = view.findViewById(R.id.CvmOffersBlock)
        priceOfPlan = view.findViewById(R.id.pricePlan)
        control_of_expenses = view.findViewById(R.id.control_of_expenses)
        not_balance = view.findViewById(R.id.not_balance)
        isZeroForBeeline = view.findViewById(R.id.isZeroForBeeline)
        forNotBeeline = view.findViewById(R.id.forNotBeeline)
        tariff_is_not_ivi = view.findViewById(R.id.tariff_is_not_ivi)
        covidBlock = view.findViewById(R.id.certification_block)
        covidCertification = view.findViewById(R.id.cov_certification)
        covPass = view.findViewById(R.id.cov_pass)
        cashBackIsNotZero = view.findViewById(R.id.cash_back_is_not_zero)
        cashBackIsZero = view.findViewById(R.id.cash_back_is_zero)
        sumOfCashBackWhole = view.findViewById(R.id.sumOfCashBackWhole)
        sumOfCashBackFraction = view.findViewById(R.id.sumOfCashBackFraction)
        dateOfCashBack = view.findViewById(R.id.date)
        blockOfCashBack = view.findViewById(R.id.blockOfCashBack)
        textOfCashBack = view.findViewById(R.id.textOfCashBack)
        accrualDate = view.findViewById(R.id.accrualDate)
        accrualDateBlock = view.findViewById(R.id.accrualDateBlock)

        cash_back = view.findViewById(R.id.cash_back)
        toUseCashback = view.findViewById(R.id.toUseCashback)

        balance = view.findViewById(R.id.balance)
        progressBalance = view.findViewById(R.id.progressBalance)
        progressPieChart = view.findViewById(R.id.progressPieChart)
        // Starting state: spinners are shown in place of the balance and the chart until
        // showBalance and updatePieChart swap them back.
        progressBalance.visibility = ProgressBar.VISIBLE
        progressPieChart.visibility = ProgressBar.VISIBLE
        pieChart.visibility = View.GONE
        balance.visibility = View.GONE
        // Only ever shows the block here. showNumberOfPhone, called at the end of init, hides it
        // again for any operator other than BEELINE.
        if (CacheHelper.getCashBackIs(context)) {
            cash_back.visibility = View.VISIBLE
        }
        // Driven by the remote config flag.
        covidBlock.setVisible(RemoteConfigs.covidVaccinServiceEnabled)
        covidCertification.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both covid entries require the cached UMAI user info to be identified. Otherwise
                // they open the identification screen and show a toast instead of the target
                // activity.
                if (CacheHelper.getUserInfo(context, BalanceServer.UMAI).isIdent) {
                    val intent = Intent(context, CovidCertificationActivity::class.java)
                    context.startActivity(intent)
                } else {
                    context.startActivity(Intent(
                            context,
                            InformationIdentificationActivity::class.java
                    ))
                    toast(context, R.string.only_idents_allowed)
                }
            }
        })

        covPass.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (CacheHelper.getUserInfo(context, BalanceServer.UMAI).isIdent) {
                    val intent = Intent(context, CheckCertificationActivity::class.java)
                    // This extra is the only difference in how the two covid screens are launched
                    // apart from the activity class.
                    intent.putExtra("covid_type", "pass_type")
                    context.startActivity(intent)
                } else {
                    context.startActivity(Intent(
                            context,
                            InformationIdentificationActivity::class.java
                    ))
                    toast(context, R.string.only_idents_allowed)
                }
            }
        })

        // The three history entries differ only in the number passed to onOpenHistory (1, 2 or 3).
        // Its meaning lies with the listener.
        view.findViewById<LinearLayout>(R.id.lastOfHistory).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                listener.onOpenHistory(1)
            }
        })

        view.findViewById<LinearLayout>(R.id.payOfHistory).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                listener.onOpenHistory(2)
            }
        })

        view.findViewById<LinearLayout>(R.id.receipts).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                listener.onOpenHistory(3)
            }
        })
        view.findViewById<TextView>(R.id.btnToHistory).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.onMoreClick()
            }
        })

        toUseCashback.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.onClickUseCB()
            }
        })

        cvmOffersRecycler.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        cvmOffersRecycler.adapter = cvmOffersAdapter

        // The repo uses the disposables passed by the host.
        cvmOffersRepo = CvmOffersRepo(disposables)

        cvmOffersAdapter.listener = onClickCvmOfferListener
        // Both observers are bound to lifecycleOwner, so they stop delivering once it is
        // destroyed. The listener and observer properties at the end of the class are initialised
        // at construction, so they are already set when this runs.
        cvmOffersRepo.cvmOfferAcceptResult.observe(lifecycleOwner, onAcceptCvmOfferResult)
        cvmOffersRepo.cvmOffers.observe(lifecycleOwner, Observer { cvmOffers ->
            if (cvmOffers.isNotEmpty()) {
                cvmOffersAdapter.items = cvmOffers
                cvmOffersAdapter.notifyItemsChanged()
                cvmOffersBlock.visibility = View.VISIBLE
                App.logEvent("Show_CVM_Offers", EventData("Count", cvmOffers.size))
            } else {
                cvmOffersBlock.visibility = View.GONE
            }
        })

        myCalendar = Calendar.getInstance()

        view.findViewById<ImageView>(R.id.selectCalendar).setOnClickListener {
            val settings = SlyCalendarDialog()

            // The dialog colours follow the current night-mode bit of the configuration.
            if((context.resources.configuration.uiMode and UI_MODE_NIGHT_MASK) == UI_MODE_NIGHT_YES) {
                settings.setBackgroundColor(Color.parseColor("#232325"))
                settings.setTextColor(Color.WHITE)
            } else {
                settings.setTextColor(Color.parseColor("#191919"))
            }
            settings.setHeaderColor(Color.parseColor("#FFCD00"))
            settings.setSelectedColor(Color.parseColor("#FFCD00"))
            settings.setHeaderTextColor(Color.parseColor("#191919"))
            settings.setTimeTheme(R.style.AppTheme)
            // Range mode, so the callback receives two dates.
            settings.setSingle(false)
            settings.setFirstMonday(false)

            // The selection comes back through onDataSelected on this object.
            settings.setCallback(this)
            settings.show(supportFragmentManager, "TAG_SLYCALENDAR")
        }

        setUpPieChart()

        // Applies the operator layout from the cached active payment method before any balance
        // arrives. showBalance applies it again for the account it receives.
        showNumberOfPhone(MobileOperatorsUtil.getMobileOperator(CacheHelper.getActivePaymentMethod(context).account))

        // Only the layout manager is set here. The adapter is attached in updatePieChart.
        recyclerView = view.findViewById(R.id.fragment_of_expenses_recycle)
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Shows the picked range in the labels, switches the chart to its spinner, and asks the
     * listener for data for that range. The chart is redrawn only when updatePieChart(list) is
     * called.
     */
    override fun onDataSelected(
            firstDate: Calendar?,
            secondDate: Calendar?,
            hours: Int,
            minutes: Int
    ) {
        // A range with either end missing is ignored, and the chart and labels stay as they were.
        if (firstDate != null && secondDate != null) {
            pieChart.visibility = View.GONE
            progressPieChart.visibility = View.VISIBLE
            isSelectedDate = true
            fromDate.text = fromDate.context.getString(R.string.from_date, DateUtil.formatDate(firstDate))
            toDate.text = toDate.context.getString(R.string.to_date, DateUtil.formatDate(secondDate))
            listener.updatePieChart(
                    DateUtil.formatDate(firstDate),
                    DateUtil.formatDate(secondDate)
            )
        }
    }

    /**
     * Cancelling leaves the current range and chart untouched.
     */
    override fun onCancelled() {}

    /**
     * Called once from init. With percent values on, each slice value is drawn as a share of the
     * total, and DecimalRemover then formats it.
     */
    fun setUpPieChart() {
        pieChart.setDrawHoleEnabled(true)
        pieChart.setUsePercentValues(true)
        pieChart.setEntryLabelTextSize(12f)
        pieChart.description.isEnabled = false
        pieChart.legend.isEnabled = false
        if((context.resources.configuration.uiMode and UI_MODE_NIGHT_MASK) == UI_MODE_NIGHT_YES) {
            pieChart.setHoleColor(Color.parseColor("#232325"))
        }
    }

    /**
     * Replaces the balance spinner with the balance and updates the number, operator layout and
     * icon for the given payment method.
     */
    fun showBalance(pm: PaymentMethod) {
        balance.visibility = View.VISIBLE
        progressBalance.visibility = View.GONE
        // A null balance leaves the previous balance texts in place. Only the visibility switches
        // above still happen.
        if (pm.balance != null) {
            val numbers = String.format("%.2f", pm.balance)
            balanceWholeText.text =
                    balanceWholeText.context.getString(R.string.soms_dot, correctSum(numbers.substring(0, numbers.length - 3)))
            balanceFractionText.text = numbers.substring(numbers.length - 2)
        }
        phoneNumber.text = correctNumber(pm.account)
        val mobileOperator = MobileOperatorsUtil.getMobileOperator(pm.account)

        showNumberOfPhone(mobileOperator)

        // The when is an exhaustive expression over MobileOperator, so adding a constant to the
        // enum stops this from compiling until it gets an icon.
        val resId = when(mobileOperator) {
            MobileOperator.BEELINE -> R.drawable.light
            MobileOperator.MEGACOM -> R.drawable.ic_megacom
            MobileOperator.SALAM -> R.drawable.ic_logo_salam
            MobileOperator.O -> R.drawable.ic_logo_nur
            MobileOperator.UNKNOWN -> R.drawable.ic_user
        }

        iconOfOperator.setImageResource(resId)
    }

    /**
     * BEELINE shows the plan, offers, expense control and (if the cached flag is set) cashback
     * blocks, and hides not_balance. Every other operator does the reverse and always hides
     * cashback.
     */
    fun showNumberOfPhone(mobileOperator: MobileOperator) {
        when(mobileOperator) {
            MobileOperator.BEELINE -> {
                priceOfPlan.visibility = View.VISIBLE
                cvmOffersBlock.visibility = View.VISIBLE
                control_of_expenses.visibility = View.VISIBLE
                not_balance.visibility = View.GONE
                if (CacheHelper.getCashBackIs(context)) {
                    cash_back.visibility = View.VISIBLE
                }
            }
            MobileOperator.MEGACOM -> {
                priceOfPlan.visibility = View.GONE
                cvmOffersBlock.visibility = View.GONE
                control_of_expenses.visibility = View.GONE
                not_balance.visibility = View.VISIBLE
                cash_back.visibility = View.GONE
            }
            MobileOperator.SALAM -> {
                priceOfPlan.visibility = View.GONE
                cvmOffersBlock.visibility = View.GONE
                control_of_expenses.visibility = View.GONE
                not_balance.visibility = View.VISIBLE
                cash_back.visibility = View.GONE
            }
            MobileOperator.O -> {
                priceOfPlan.visibility = View.GONE
                cvmOffersBlock.visibility = View.GONE
                control_of_expenses.visibility = View.GONE
                not_balance.visibility = View.VISIBLE
                cash_back.visibility = View.GONE
            }
            MobileOperator.UNKNOWN -> {
                priceOfPlan.visibility = View.GONE
                cvmOffersBlock.visibility = View.GONE
                control_of_expenses.visibility = View.GONE
                not_balance.visibility = View.VISIBLE
                cash_back.visibility = View.GONE
            }
        }
    }

    /**
     * With a positive amount, the blocks follow the cached active payment method type, not the
     * argument. A zero or negative amount shows the zero block.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    fun updateCashBack(cashBack: CashBack) {
        if (cashBack.cashbackAmount > 0) {
            val type = CacheHelper.getActivePaymentMethod(context).type
            if (type == AccountType.BEELINE) {
                cashBackIsNotZero.visibility = View.VISIBLE
                forNotBeeline.visibility = View.GONE
                isZeroForBeeline.visibility = View.VISIBLE
                cashBackIsZero.visibility = View.GONE
                toUseCashback.visibility = View.VISIBLE
            } else {
                cashBackIsNotZero.visibility = View.GONE
                cashBackIsZero.visibility = View.VISIBLE
                forNotBeeline.visibility = View.VISIBLE
                isZeroForBeeline.visibility = View.GONE
                accrualDateBlock.visibility = View.GONE
                toUseCashback.visibility = View.GONE
            }
            // The shown date is today's date at the time of the call, not a date taken from
            // cashBack.
            val calendar = Calendar.getInstance()
            val date = calendar.time
            val dateString = DateUtil.formatDate(date)
            dateOfCashBack.text = dateString
            // This check runs after the type branch above, so it decides the final visibility of
            // accrualDateBlock.
            if (cashBack.cashbackAccrualDate == null) {
                tariff_is_not_ivi.visibility = View.VISIBLE
                accrualDateBlock.visibility = View.GONE
            } else {
                accrualDateBlock.visibility = View.VISIBLE
                tariff_is_not_ivi.visibility = View.GONE
                accrualDate.text = cashBack.cashbackAccrualDate
            }
            showBalanceCashBack(cashBack.cashbackAmount)
        } else {
            cashBackIsNotZero.visibility = View.GONE
            cashBackIsZero.visibility = View.VISIBLE
            forNotBeeline.visibility = View.VISIBLE
            accrualDateBlock.visibility = View.GONE
            toUseCashback.visibility = View.GONE
        }
    }

    /**
     * Replaces the chart spinner with the chart, sets the period labels, and fills both the pie
     * and the expense list from the same list.
     */
    fun updatePieChart(listOfExpenses: List<Expenses>) {
        progressPieChart.visibility = View.GONE
        pieChart.visibility = View.VISIBLE
        // Without a range picked just before this call, the labels show the default period from
        // DateUtil.lastMonth() to now.
        if (!isSelectedDate) {
            fromDate.text =
                    fromDate.context.getString(R.string.from_date, DateUtil.formatDate(DateUtil.lastMonth()))
            toDate.text = toDate.context.getString(R.string.to_date, DateUtil.formatDate(Date()))
        }
        // Cleared on every call, so a later refresh not triggered by the picker falls back to the
        // default labels.
        isSelectedDate = false

        val pieEntries = arrayListOf<PieEntry>()
        val colors = ArrayList<Int>()
        // An empty list draws a single placeholder slice with a neutral colour and a total of
        // 0.00. Its value text is hidden further below.
        if (listOfExpenses.isEmpty()) {
            showAmount(0.0)
            pieEntries.add(PieEntry(0.1f))
            colors.add(ColorTemplate.rgb("#F5F5F5"))
        } else {
            var sumValues = 0.0
            for (expenses in listOfExpenses) {
                sumValues += expenses.amount
            }
            showAmount(sumValues)
            for (expenses in listOfExpenses) {
                // Each entry is the expense's fraction of the total (the two factors of 100
                // cancel). For example, amounts 30 and 70 give 0.3 and 0.7, which the chart then
                // draws as 30% and 70%.
                pieEntries.add(PieEntry((expenses.amount * 100 / (sumValues * 100)).toFloat()))
                // A missing or empty colour falls back to a fixed default, so colors always has
                // one entry per slice.
                if (expenses.color == null || expenses.color!!.isEmpty()) {
                    colors.add(ColorTemplate.rgb("#0094FF"))
                } else {
                    colors.add(ColorTemplate.rgb(expenses.color!!))
                }
            }
        }

        // The label is not displayed, because setUpPieChart disables the legend.
        val pieDataSet = PieDataSet(pieEntries, "vvvvooo")
        pieDataSet.colors = colors
        val pieData = PieData(pieDataSet)
        // Value text is drawn only for real expenses, so the placeholder slice has no label.
        pieData.setDrawValues(listOfExpenses.isNotEmpty())
        pieData.setValueFormatter(DecimalRemover(pieChart))
        pieData.setValueTextSize(10f)
        pieData.setValueTextColor(Color.WHITE)
        pieData.setValueTypeface(Typeface.DEFAULT)
        pieChart.data = pieData
        pieChart.invalidate()
        pieChart.animateY(1400, Easing.EaseInOutQuad)
        // The list adapter receives the same expenses as the pie and is attached here on every
        // call.
        adapter.items = listOfExpenses
        adapter.notifyItemsChanged()
        recyclerView.adapter = adapter
    }

    /**
     * A null plan, or a plan without a subscription type, hides the plan block. Setting the name
     * does not make the block visible, so its visibility stays as showNumberOfPhone left it.
     */
    fun updatePricePlan(pricePlan: PricePlan?) {
        if(pricePlan == null) {
            priceOfPlan.visibility = View.GONE
        } else if (pricePlan.subscriptionType != null) {
            tarif.text = pricePlan.subscriptionType!!.name
        } else {
            priceOfPlan.visibility = View.GONE
        }
    }

    /**
     * Logs the click and opens a CvmOfferDialog. Its confirm callback logs again and asks the repo
     * to accept the offer, and the outcome arrives in onAcceptCvmOfferResult.
     */
    private val onClickCvmOfferListener = object : OnAdapterItemClickListener<CvmOffer> {
        override fun onAdapterItemClick(item: CvmOffer) {
            App.logEvent("CVM_Offer_Click", EventData("Name", item.title), EventData("Type", item.type))

            CvmOfferDialog(context, item) {
                App.logEvent("CVM_Offer_Click_Connect", EventData("Name", it.title), EventData("Type", it.type))
                cvmOffersRepo.acceptOffer(it)
            }.show()
        }
    }

    /**
     * Logs the outcome with the offer title and type, or empty strings when the result carries no
     * value, and shows a success or failure toast.
     */
    private val onAcceptCvmOfferResult = Observer<MyResult<CvmOffer>> { result ->
        if(result.success) {
            App.logEvent("CVM_Offer_Connect_Result",
                    EventData("Result", "Success"),
                    EventData("Name", result.value?.title ?: ""),
                    EventData("Type", result.value?.type ?: "")
            )
            toast(context, R.string.successfully_connected)
        } else {
            App.logEvent("CVM_Offer_Connect_Result",
                    EventData("Result", "Fail"),
                    EventData("Name", result.value?.title ?: ""),
                    EventData("Type", result.value?.type ?: "")
            )
            toast(context, R.string.cannot_connect)
        }
    }
}
