/*
 * Drives a credit-line application form: a seek bar picks a sum from the company's list, chips
 * pick a term, and the chosen pair goes to a calculator whose commission and monthly payment fill
 * the totals. bind either hides the form when the last application is still pending, or loads the
 * company's sums, terms and calculator and then rebuilds the chips and resets the seek bar, in
 * that order. Each change of sum or term leads into updateCommission, and a sum change also
 * enables only the chips whose minimal sum it reaches. Two companies get their own layout and
 * total formatting, while the caller reads the selection through the getters and reacts to the
 * get-loan button through the registered listener.
 */
package kg.balance.online_bank.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import kg.balance.online_bank.R
import kg.balance.online_bank.calculators.commisions.CreditCalculator
import kg.balance.online_bank.calculators.commisions.EmptyCreditCalculator
import kg.balance.online_bank.models.ApplicationStatus
import kg.balance.online_bank.models.Company
import kg.balance.online_bank.models.CompanyInstance
import kg.balance.online_bank.models.LoanApplication
import kg.balance.online_bank.models.terms.Term
import kg.balance.online_bank.pages.rules.CreditRulesActivity
import kg.balance.online_bank.ui.listeners.OnSeekBarChangedListener
import kg.balance.online_bank.ui.views.Chip

import kotlin.math.roundToInt

/**
 * Serves as the click listener for every term chip it inflates; views passed to onClick that are
 * not a Chip are ignored.
 */
class CreditLineFormBlock(private val view: View): View.OnClickListener {
    /**
     * Set only in bind when the form is shown; updateCommission and both rules links read it, so
     * they rely on bind having run that branch.
     */
    private lateinit var instance: CompanyInstance
    private val sumWithoutCommission = view.findViewById<TextView>(R.id.sumWithoutCommission)
    private val sumWithCommission = view.findViewById<TextView>(R.id.sumWithCommission)
    private val commissionSum = view.findViewById<TextView>(R.id.commissionSum)
    private val monthlyPaymentSum = view.findViewById<TextView>(R.id.monthlyPaymentSum)
    private val selectedSum = view.findViewById<TextView>(R.id.selectedSum)
    private val sumSeekbar = view.findViewById<SeekBar>(R.id.sumSeekbar)
    private val termsContainer = view.findViewById<LinearLayout>(R.id.termsContainer)
    private val getLoanBtn = view.findViewById<View>(R.id.getLoanBtn)
    private val postpaidCreditTotals = view.findViewById<View>(R.id.postpaidCreditTotals)
    private val prepaidCreditTotals = view.findViewById<View>(R.id.prepaidCreditTotals)
    private val totalToPayCommission = view.findViewById<TextView>(R.id.totalToPayCommission)
    private val getLoanProgress = view.findViewById<View>(R.id.getLoanProgress)
    private val rulesLink = view.findViewById<View>(R.id.rulesLink)
    private val rulesCheckbox = view.findViewById<CheckBox>(R.id.rulesCheckbox)
    private val month = view.findViewById<TextView>(R.id.month)
    private val part_of_credit_line = view.findViewById<TextView>(R.id.part_of_credit_line)
    private val part_of_credit_line_dos = view.findViewById<TextView>(R.id.part_of_credit_line_dos)
    private val horizontal = view.findViewById<HorizontalScrollView>(R.id.horizontalScroll)
    private val everyMonth = view.findViewById<FrameLayout>(R.id.everyMonth)
    private val totalToPay = view.findViewById<FrameLayout>(R.id.totalToPay)
    private val everyMonthPercent = view.findViewById<FrameLayout>(R.id.everyMonthPercent)
    private val commissionGone = view.findViewById<FrameLayout>(R.id.commission)
    private val rulesLinkDos = view.findViewById<TextView>(R.id.rulesLinkDos)

    private var onGetListener: (() -> Unit)? = null
    /**
     * Last commission from the calculator, returned by getCommissionSum; it stays 0 until both a
     * term and a sum exist.
     */
    private var commission = 0
    /**
     * Null until a chip is clicked, and updateCommission does nothing while it is null.
     */
    private var selectedTerm: Term? = null
    /**
     * Chips in display order; the first one becomes the fallback term when the selected term's
     * minimal sum exceeds the chosen sum.
     */
    private val termButtons = ArrayList<Chip>()
    private val inflater = LayoutInflater.from(view.context)
    /**
     * Seek bar progress is an index into this list, so three sums give progress 0 to 2.
     */
    private var availableSums: List<Int> = emptyList()
    /**
     * Placeholder calculator until bind picks the company's own.
     */
    private var calculator: CreditCalculator = EmptyCreditCalculator()

    init {
        termsContainer.removeAllViews()
        // Progress values outside the list are ignored, which also covers an empty list.
        sumSeekbar.setOnSeekBarChangeListener(OnSeekBarChangedListener { progress ->
            if (progress < availableSums.size) {

                selectedSum.text = view.context.getString(R.string.d_soms, availableSums[progress])
                updateCommission()
                invalidateTerms(availableSums[progress])
            }
        })
        getLoanBtn.setOnClickListener {
            onGetListener?.invoke()
        }
        rulesLink.setOnClickListener {
            // Passes the company instance to the rules screen as the "instance" extra; both links
            // open the same screen.
            rulesLink.context.startActivity(Intent(rulesLink.context, CreditRulesActivity::class.java).putExtra("instance", instance))
        }
        rulesLinkDos.setOnClickListener {
            rulesLink.context.startActivity(Intent(rulesLink.context, CreditRulesActivity::class.java).putExtra("instance", instance))
        }

    }

    /**
     * Enables chips whose term minimal sum is at most sum and disables the rest. For example, with
     * sum 3000 a term requiring 5000 is disabled, and if it was selected, both the selection and
     * selectedTerm move to the first chip.
     */
    private fun invalidateTerms(sum: Int) {
        for (view in termButtons) {
            if ((view.tag as Term).minimalSum > sum) {
                if (view.isSelected) {
                    view.isSelected = false
                    termButtons.first().isSelected = true
                    // selectedTerm is switched here and the commission is recalculated, so the
                    // shown commission reflects the new term.
                    selectedTerm = (termButtons.first().tag as Term)
                    updateCommission()
                }
                view.isEnabled = false
            } else {
                view.isEnabled = true
            }
        }
    }

    /**
     * Recomputes commission and monthly payment for the current sum index and selectedTerm, then
     * writes them to the views of the current company's layout. It does nothing without a term,
     * without sums, or when progress is past the list.
     */
    private fun updateCommission() {
        if (selectedTerm != null && availableSums.isNotEmpty()) {
            if (sumSeekbar.progress < availableSums.size) {
                val sum = availableSums[sumSeekbar.progress]
                commission = calculator.calculateCommission(sum, selectedTerm!!)
                // For postpaid credit the payment is computed on sum plus commission; otherwise it
                // is computed on the sum alone.
                val monthlyPayment = if (instance.postpaid) {
                        calculator.calculateMonthlyPayment(sum + commission, selectedTerm!!)
                    } else {
                        calculator.calculateMonthlyPayment(sum, selectedTerm!!)
                    }
                if (instance == CompanyInstance.DOSCREDO) {
                    // Separates the first two digits from the rest with a space
                    val totalToPayC = (sum+commission).toString()
                    // For a total of 12345 the text becomes 12 345.
                    val totalToPayCommissionFormated = totalToPayC.substring(0, 2) + " " + totalToPayC.substring(2)
                    totalToPayCommission.text = view.context.getString(R.string.s_soms,totalToPayCommissionFormated)
                    commissionSum.text = view.context.getString(R.string.d_soms, commission)
                } else {
                    commissionSum.text = view.context.getString(R.string.d_soms, commission)
                    if (instance.postpaid) {
                    sumWithCommission.text = view.context.getString(R.string.d_soms, sum+commission)
                    monthlyPaymentSum.text = view.context.getString(R.string.d_soms, monthlyPayment)
                } else {
                    if (instance == CompanyInstance.PMFK) {
                        // Interest for 30 days at 60% per year
                        val percent = sum * 0.6 / 365 * 30
                        // For sum 10000 the interest is 10000 × 0.6 / 365 × 30 ≈ 493.15, so 10493
                        // is shown after rounding.
                        val totalMonth = (percent + sum).roundToInt()
                        totalToPayCommission.text = view.context.getString(R.string.d_soms,totalMonth)
                        sumWithoutCommission.text = view.context.getString(R.string.d_soms, sum)
                    } else {

                        // Here the shown amount is the sum minus the commission, so 5000 with a
                        // commission of 500 shows 4500.
                        sumWithoutCommission.text =
                            view.context.getString(R.string.d_soms, sum - commission)
                    }
                    monthlyPaymentSum.text = view.context.getString(R.string.d_soms, monthlyPayment)
                }

                    }
            }
        }
    }

    private fun updateSumSeekbar() {
        // Progress runs from 0 to size − 1, so every position maps to exactly one sum.
        sumSeekbar.max = availableSums.size - 1
        // Resetting to 0 triggers the listener only if progress actually changes, so the label and
        // terms are also refreshed here.
        sumSeekbar.progress = 0
        if (availableSums.isNotEmpty()) {
            selectedSum.text = view.context.getString(R.string.d_soms, availableSums[0])
            updateCommission()
            invalidateTerms(availableSums[0])
        }

    }

    /**
     * Builds one chip per available term and tags each with its Term so that onClick and
     * invalidateTerms can read it back. Clicking the first chip makes it the default selection and
     * triggers a commission update.
     */
    private fun updateTerms(instance: CompanyInstance, selectedSum: Int = 0) {
        termsContainer.removeAllViews()
        termButtons.clear()
        for (term in CompanyInstance.getAvailableTermsForCreditLine(instance)) {
               // Inflated without a parent; the layout root must be a Chip for the cast below.
               val view = inflater.inflate(R.layout.chip, null, false)
                (view as Chip).text = term.str(view.context)
                view.setOnClickListener(this)
                view.tag = term
                termsContainer.addView(view)
                termButtons.add(view)
        }
        if (termButtons.isNotEmpty()) {
            onClick(termButtons[0])
        }
    }

    private fun updateViews(instance: CompanyInstance) {
        // Shows exactly one of the postpaid and prepaid totals blocks.
        postpaidCreditTotals.visibility = if (instance.postpaid) View.VISIBLE else View.GONE
        prepaidCreditTotals.visibility = if (instance.postpaid) View.GONE else View.VISIBLE

    }

    @SuppressLint("SetTextI18n")
    fun bind(company: Company, lastApplication: LoanApplication?) {
        // A last application that is active, new or under consideration hides the whole form, and
        // none of the fields below are loaded.
        if (lastApplication != null && listOf(
                ApplicationStatus.ACTIVE,
                ApplicationStatus.NEW,
                ApplicationStatus.UNDER_CONSIDERATION).contains(lastApplication.status)
        ) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            // Instance, sums and calculator are set before the chips are built, because clicking
            // the first chip already calls updateCommission, which reads all three.
            instance = company.companyInstance
            availableSums = CompanyInstance.getAvailableSumsForCreditLine(instance)
            calculator = CompanyInstance.getCalculator(instance)
            updateViews(instance)
            updateTerms(instance)
            // Runs after updateTerms so that invalidateTerms finds the new chips for the first
            // sum.
            updateSumSeekbar()

            // These overrides run after updateViews, so for this company they hide both totals
            // blocks it just set. The sum label is replaced by a fixed string and the seek bar is
            // hidden, which leaves the sum at the first list entry.
            if (instance == CompanyInstance.DOSCREDO) {
                rulesLink.visibility = View.GONE
                rulesLinkDos.visibility = View.VISIBLE
                part_of_credit_line.visibility = View.GONE
                part_of_credit_line_dos.visibility = View.VISIBLE
                month.visibility = View.VISIBLE
                horizontal.visibility = View.GONE
                selectedSum.setText(R.string.ten_thousands)
                sumSeekbar.visibility = View.GONE
                everyMonth.visibility = View.GONE
                postpaidCreditTotals.visibility = View.GONE
                prepaidCreditTotals.visibility = View.GONE
                totalToPay.visibility = View.VISIBLE
            } else if (instance == CompanyInstance.PMFK) {
                // Hides the commission row and the chip row, and shows the monthly-percent row and
                // a fixed term label instead.
                month.visibility = View.VISIBLE
                commissionGone.visibility = View.GONE
                everyMonthPercent.visibility = View.VISIBLE
                month.setText(R.string.sixty_days)
                totalToPay.visibility = View.VISIBLE
                everyMonth.visibility = View.GONE
                horizontal.visibility = View.GONE
            }
        }
    }

    /**
     * Returns the value from the last updateCommission call; nothing is recomputed here.
     */
    fun getCommissionSum() = commission

    /**
     * Reads the list at the current progress, so bind must have loaded a non-empty list first.
     */
    fun getSelectedSum() = availableSums[sumSeekbar.progress]

    fun getSelectedTerm(): Term? = selectedTerm

    fun isRulesChecked() = rulesCheckbox.isChecked

    /**
     * Selects exactly one chip, stores its Term and recalculates the totals; updateTerms also
     * calls it to select the first chip.
     */
    override fun onClick(chip: View) {
        if (chip is Chip) {
            for (button in termButtons) {
                button.isSelected = false
            }
            chip.isSelected = true
            selectedTerm = (chip.tag as Term)
            updateCommission()
        }
    }

    fun setOnGetClickListener(listener: () -> Unit) {
        onGetListener = listener
    }

    fun showLoading(loading: Boolean) {
        // Shows either the get-loan button or the progress view, never both.
        getLoanBtn.visibility = if (loading) View.GONE else View.VISIBLE
        getLoanProgress.visibility = if (loading) View.VISIBLE else View.GONE
    }
}
