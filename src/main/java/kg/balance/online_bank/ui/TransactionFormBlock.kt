/*
 * Drives a loan form panel: bind takes a company and an application, shows the panel only for
 * active applications, keeps only the company's preset sums that do not exceed the application's
 * available sum, and picks that company's calculator. Seekbar positions index into those sums, and
 * term chips built for the company send their clicks to onClick. Each change of seekbar position
 * or selected term runs updateCommission, which recomputes commission and monthly payment and
 * writes them into totals views laid out differently per company instance. Callers read the chosen
 * sum, term and commission through the getters and react to the loan button via
 * setOnGetClickListener.
 */
package kg.balance.online_bank.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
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
import kg.balance.online_bank.ui.listeners.OnSeekBarChangedListener
import kg.balance.online_bank.ui.views.Chip

/**
 * Contains logic to display sections with getting loan sums,get loan by sums,commissions etc
 */
class TransactionFormBlock(private val view: View) : View.OnClickListener{
    /**
     * All views are looked up once from the passed root at construction, so the root must contain
     * every one of these ids or construction throws when a lookup returns null for a non-null
     * property.
     */
    private val availableSum: TextView = view.findViewById(R.id.availableSum)
    private val sumWithoutCommission: TextView = view.findViewById(R.id.sumWithoutCommission)
    private val sumWithCommission: TextView = view.findViewById(R.id.sumWithCommission)
    private val commissionSum: TextView = view.findViewById(R.id.commissionSum)
    private val monthlyPaymentSum: TextView = view.findViewById(R.id.monthlyPaymentSum)
    private val formBlock: View = view.findViewById(R.id.creditFormBlock)
    private val formCaret: ImageView = view.findViewById(R.id.creditFormCaret)
    private val selectedSum: TextView = view.findViewById(R.id.selectedSum)
    private val sumSeekbar: SeekBar = view.findViewById(R.id.sumSeekbar)
    private val termsContainer: LinearLayout = view.findViewById(R.id.termsContainer)
    private val formToggle: View = view.findViewById(R.id.creditFormToggle)
    private val getLoanBtn: View = view.findViewById(R.id.getLoanBtn)
    private val postpaidCreditTotals: View = view.findViewById(R.id.postpaidCreditTotals)
    private val prepaidCreditTotals: View = view.findViewById(R.id.prepaidCreditTotals)
    private val getLoanProgress: View = view.findViewById(R.id.getLoanProgress)
    private val totalToPayCommission: TextView = view.findViewById(R.id.totalToPayCommission)
    private val month: TextView = view.findViewById(R.id.month)
    private val part_of_credit_line: TextView = view.findViewById(R.id.part_of_credit_line)
    private val part_of_credit_line_dos: TextView = view.findViewById(R.id.part_of_credit_line_dos)
    private val horizontal: HorizontalScrollView = view.findViewById(R.id.horizontalScroll)
    private val everyMonth: FrameLayout = view.findViewById(R.id.everyMonth)
    private val totalToPay: FrameLayout = view.findViewById(R.id.totalToPay)
    private val commissionGone: FrameLayout = view.findViewById(R.id.commission)
    private val everyMonthPercent: FrameLayout = view.findViewById(R.id.everyMonthPercent)

    /**
     * Chips for the current instance's terms; each chip's tag holds its Term, which
     * invalidateTerms and onClick read back by casting.
     */
    private val termButtons = mutableListOf<Chip>()
    private val inflater = LayoutInflater.from(view.context)
    /**
     * Set in bind; code that reads it, the seekbar listener included, assumes bind has already
     * run.
     */
    private lateinit var instance: CompanyInstance
    /**
     * Sums offered by the seekbar; the seekbar progress is used directly as an index into this
     * list.
     */
    private var availableSums: List<Int> = listOf()
    /**
     * Starts as an EmptyCreditCalculator until bind swaps in the instance's calculator.
     */
    private var calculator: CreditCalculator = EmptyCreditCalculator()
    /**
     * Last commission computed by updateCommission, returned by getCommissionSum; keeps its old
     * value whenever updateCommission returns early.
     */
    private var commission: Int = 0
    private var onGetListener: (() -> Unit)? = null
    private var selectedTerm: Term? = null
    /**
     * Mirrors the form block's visibility so the header toggle can flip it.
     */
    private var formVisible: Boolean = false

    /**
     * Enables only chips whose term's minimal sum is at or below the given sum; e.g. with sum
     * 3000, a selected term with minimalSum 5000 is deselected and disabled, and the first chip
     * becomes selected instead. It does not recompute totals itself; the seekbar listener calls
     * updateCommission right after.
     */
    private fun invalidateTerms(sum: Int) {
        termButtons.forEach {
            val term = it.tag as Term
            if (term.minimalSum > sum) {
                if (it.isSelected) {
                    it.isSelected = false
                    termButtons.first().isSelected = true
                    selectedTerm = termButtons.first().tag as Term
                }
                it.isEnabled = false
            } else {
                it.isEnabled = true
            }
        }
    }

    /**
     * Keeps formVisible in step with the block and swaps the caret icon: down when open, right
     * when closed.
     */
    private fun toggleForm(visible: Boolean) {
        formVisible = visible
        if (visible) {
            formBlock.visibility = View.VISIBLE
            formCaret.setImageResource(R.drawable.ic_caret_down)
        } else {
            formBlock.visibility = View.GONE
            formCaret.setImageResource(R.drawable.ic_caret_right)
        }
    }

    /**
     * Returns without changes unless a term is selected and the seekbar progress points inside
     * availableSums, since the calculator needs both a sum and a term.
     */
    private fun updateCommission() {
        if (selectedTerm == null) {
            return
        }
        if (availableSums.isEmpty()) {
            return
        }
        if (sumSeekbar.progress >= availableSums.size) {
            return
        }
        val sum = availableSums[sumSeekbar.progress]
        commission = calculator.calculateCommission(sum, selectedTerm!!)
        // Postpaid instances spread sum plus commission over the monthly payments; the others pass
        // the bare sum.
        val term = if (instance.postpaid){
            calculator.calculateMonthlyPayment(sum + commission, selectedTerm!!)
        } else {
            calculator.calculateMonthlyPayment(sum, selectedTerm!!)
        }

        // DOSCREDO shows commission, total and base sum, and no monthly payment.
        if (instance == CompanyInstance.DOSCREDO ) {
            commissionSum.text = view.context.getString(R.string.d_soms, commission)
            // Sums longer than four digits are split after their first two characters and passed
            // as a string; e.g. 15000 becomes "15 000". The length check is on sum, while the
            // total string is built from sum plus commission.
            if (sum.toString().length > 4) {
                totalToPayCommission.text= view.context.getString(R.string.s_soms, (sum + commission).toString().substring(0,2)+" "+(sum + commission).toString().substring(2))
                sumWithoutCommission.text= view.context.getString(R.string.s_soms, (sum).toString().substring(0,2)+" "+(sum).toString().substring(2))
            }else {
                totalToPayCommission.text= view.context.getString(R.string.d_soms, (sum + commission))
                sumWithoutCommission.text= view.context.getString(R.string.d_soms, (sum))
            }


        }else {
            // Commission text is written for every non-DOSCREDO instance, postpaid or prepaid.
            commissionSum.text = view.context.getString(R.string.d_soms, commission)

            if (instance.postpaid) {
                sumWithCommission.text = view.context.getString(R.string.d_soms, sum + commission)
                monthlyPaymentSum.text = view.context.getString(R.string.d_soms, term)
            }else {

                if (instance == CompanyInstance.PMFK ) {
                    // sum plus 60% yearly interest over 30 days
                    var  totalToPay: Int = Math.round(0.6 * sum.toDouble() / 365 * 30 + sum).toInt()
                    // For a sum of 10000: 0.6 × 10000 / 365 × 30 ≈ 493.15, plus 10000 gives 10493
                    // after rounding.
                    totalToPayCommission.text= view.context.getString(R.string.d_soms, totalToPay)
                    sumWithoutCommission.text = view.context.getString(R.string.d_soms, sum)
                } else {
                    // Other prepaid instances show the sum minus commission.
                    sumWithoutCommission.text = view.context.getString(R.string.d_soms, sum - commission)
                }
                    // This monthly payment line runs for every prepaid instance, PMFK included.
                    monthlyPaymentSum.text = view.context.getString(R.string.d_soms, term)

            }

        }
    }

    /**
     * Positions run from 0 to size - 1 so each progress value is a valid index; e.g. five sums
     * give max 4. Resetting to 0 selects the first sum in the list.
     */
    private fun updateSumSeekbar() {
        sumSeekbar.max = availableSums.size - 1
        sumSeekbar.progress = 0
    }

    /**
     * Rebuilds the chips from scratch so none from a previous bind remain. Each chip routes its
     * click to onClick, and the first chip is clicked programmatically so a term is selected
     * whenever the list is non-empty.
     */
    private fun updateTerms(instance: CompanyInstance) {
        termsContainer.removeAllViews()
        termButtons.clear()
        for (term in CompanyInstance.getAvailableTerms(instance)) {
            val chip = inflater.inflate(R.layout.chip, null, false) as Chip
            chip.text = term.str(chip.context)
            chip.setOnClickListener(this)
            chip.tag = term
            termsContainer.addView(chip)
            termButtons.add(chip)
        }
        if (termButtons.isNotEmpty()) {
            onClick(termButtons[0])
        }
    }

    /**
     * Shows either the postpaid or the prepaid totals block, and lets the header toggle the form
     * only when there are sums to choose; the form opens when sums exist and closes otherwise.
     */
    private fun updateViews(instance: CompanyInstance) {
        postpaidCreditTotals.visibility = if (instance.postpaid) View.VISIBLE else View.GONE
        prepaidCreditTotals.visibility = if (instance.postpaid) View.GONE else View.VISIBLE
        if (availableSums.isEmpty()) {
            formCaret.visibility = View.GONE
            formToggle.setOnClickListener(null)
        } else {
            formCaret.visibility = View.VISIBLE
            formToggle.setOnClickListener {
                toggleForm(!formVisible)
            }
        }
        toggleForm(!availableSums.isEmpty())
    }

    /**
     * Wires the header toggle, seekbar and loan button once and starts with the form collapsed;
     * updateViews later replaces or removes the toggle listener.
     */
    init {
        formToggle.setOnClickListener {
            toggleForm(!formVisible)
        }
        toggleForm(false)
        termsContainer.removeAllViews()
        sumSeekbar.setOnSeekBarChangeListener(OnSeekBarChangedListener { progress ->
            if (progress < availableSums.size) {
                if (instance == CompanyInstance.DOSCREDO && availableSums[progress].toString().length > 4) {
                    selectedSum.text = view.context.getString(
                        R.string.s_soms ,( availableSums[progress].toString().substring(0,2)+" "+ availableSums[progress].toString().substring(2) )
                        )
                } else {
                    selectedSum.text = view.context.getString(R.string.d_soms, availableSums[progress])
                }

                invalidateTerms(availableSums[progress])
                updateCommission()
            }
        })
        // The listener is read at click time, so setOnGetClickListener may be called at any point;
        // with none set the click does nothing.
        getLoanBtn.setOnClickListener {
            onGetListener?.invoke()
        }
    }

    /**
     * Shows the block only for ACTIVE applications. availableSums and calculator must be set
     * before updateViews, updateTerms and updateSumSeekbar, because those read them and
     * updateTerms already reaches updateCommission through onClick.
     */
    @SuppressLint("SetTextI18n")
    fun bind(company: Company, application: LoanApplication) {
        if (application.status == ApplicationStatus.ACTIVE) {
            view.visibility = View.VISIBLE

            availableSum.text = availableSum.context.getString(R.string.s_soms, application.availableSum.toString())

            instance = company.companyInstance

           // Keeps only preset sums not above the application's available sum; e.g. an available
           // sum of 12000 drops a preset of 15000. DOSCREDO takes its sums from a separate list.
           if (instance == CompanyInstance.DOSCREDO) {
                availableSums = CompanyInstance.getAvailableSumsForDos().filter {
                    it <= application.availableSum
                }
            } else {
               availableSums = CompanyInstance.getAvailableSums(instance).filter {
                   it <= application.availableSum
               }
           }

            calculator = CompanyInstance.getCalculator(instance)

            // updateViews runs after this block and sets the postpaid and prepaid totals
            // visibility again from instance.postpaid, so the two GONE settings here for DOSCREDO
            // do not stay.
            if (instance == CompanyInstance.DOSCREDO ){
                month.visibility = View.VISIBLE
                horizontal.visibility = View.GONE
                part_of_credit_line.visibility = View.GONE
                part_of_credit_line_dos.visibility = View.VISIBLE
                selectedSum.text =application.availableSum.toString() +" c."
                everyMonth.visibility = View.GONE
                postpaidCreditTotals.visibility = View.GONE
                prepaidCreditTotals.visibility = View.GONE
                totalToPay.visibility = View.VISIBLE

            }else if (instance == CompanyInstance.PMFK ) {
                commissionGone.visibility = View.GONE
                everyMonthPercent.visibility = View.VISIBLE
                month.visibility = View.VISIBLE
                month.setText(R.string.sixty_days)
                horizontal.visibility = View.GONE
                everyMonth.visibility = View.GONE
                totalToPay.visibility = View.VISIBLE


                }
            updateViews(instance)
            updateTerms(instance)
            updateSumSeekbar()

        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Returns the commission from the last completed updateCommission run.
     */
    fun getCommissionSum() = commission
    /**
     * Reads the sum at the current seekbar position, so it needs availableSums to hold an entry
     * there.
     */
    fun getSelectedSum() = availableSums[sumSeekbar.progress]
    fun getSelectedTerm() = selectedTerm

    /**
     * Clears selection on every chip before selecting the clicked one, so exactly one chip ends up
     * selected; views that are not a Chip are ignored. updateTerms also calls this with the first
     * chip.
     */
    override fun onClick(chip: View) {
        if (chip is Chip) {
            termButtons.forEach {
                it.isSelected = false
            }
            chip.isSelected = true
            selectedTerm = chip.tag as Term
            updateCommission()
        }
    }

    fun setOnGetClickListener(listener: () -> Unit) {
        onGetListener = listener
    }

    /**
     * Swaps the loan button for the progress indicator while loading and back afterwards.
     */
    fun showLoading(loading: Boolean) {
        getLoanBtn.visibility = if (!loading) View.VISIBLE else View.GONE
        getLoanProgress.visibility = if (!loading) View.GONE else View.VISIBLE
    }
}
