/*
 * Drives a loan-request form. The host calls bind with a company and its last application, which
 * either hides the form or loads that company's sums, term chips and commission calculator.
 * Seekbar progress is an index into availableSums, and each term chip carries its Term in the view
 * tag. Moving the seekbar or clicking a chip runs invalidateTerms and/or updateCommission, which
 * recompute the commission and monthly payment and write them into the totals views. The getters
 * let the host read back the chosen sum, term, commission and rules checkbox, all of which rely on
 * state that bind sets.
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

/**
 * Looks up every child view once from the given root and acts as the click listener for all term
 * chips.
 */
class CreditFormBlock(private val view: View) : View.OnClickListener {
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
  private val month = view.findViewById<TextView>(R.id.month)
  private val horizontal = view.findViewById<HorizontalScrollView>(R.id.horizontalScroll)
  private val everyMonth = view.findViewById<FrameLayout>(R.id.everyMonth)
  private val totalToPay = view.findViewById<FrameLayout>(R.id.totalToPay)
  private val commissionGone = view.findViewById<FrameLayout>(R.id.commission)
  private val rulesLink = view.findViewById<View>(R.id.rulesLink)
  private val rulesCheckbox = view.findViewById<CheckBox>(R.id.rulesCheckbox)

  private val termButtons = mutableListOf<Chip>()
  private val inflater = LayoutInflater.from(view.context)

  private lateinit var instance: CompanyInstance
  private var selectedTerm: Term? = null
  /**
   * Last value written by updateCommission; it keeps its old value whenever updateCommission's
   * guard fails.
   */
  private var commission: Int = 0
  /**
   * Seekbar progress indexes this list, so the seekbar range is 0 to size - 1.
   */
  private var availableSums: List<Int> = emptyList()
  private var onGetListener: (() -> Unit)? = null
  private var calculator: CreditCalculator = EmptyCreditCalculator()


  init {
    termsContainer.removeAllViews()
    // The listener receives the progress index, so the bound check stops a lookup past the end of
    // the list.
    sumSeekbar.setOnSeekBarChangeListener(OnSeekBarChangedListener {
      if (it < availableSums.size) {
        val sum = availableSums[it]
        selectedSum.text = view.context.getString(R.string.d_soms, sum)
        invalidateTerms(sum)
        updateCommission()
      }
    })

    getLoanBtn.setOnClickListener { onGetListener?.invoke() }
    rulesLink.setOnClickListener {
      val ctx = rulesLink.context
      val intent = Intent(ctx, CreditRulesActivity::class.java)
      // Reads the lateinit instance, so the link only works after bind has taken its visible
      // branch.
      rulesLink.context.startActivity(intent.putExtra("instance", instance))
    }
  }

  // Disables terms whose minimal sum exceeds the chosen sum, falling back to the first term
  private fun invalidateTerms(sum: Int) {
    // Example: with terms of minimalSum 5000 and 10000 and a chosen sum of 7000, the 10000 chip is
    // disabled, and if it was selected the selection moves to the first chip.
    termButtons.forEach { chip ->
      val term = chip.tag as Term
      if (term.minimalSum > sum) {
        if (chip.isSelected) {
          chip.isSelected = false
          // This resets selectedTerm without calling updateCommission, so the caller runs that
          // after invalidateTerms.
          termButtons.first().isSelected = true
          selectedTerm = termButtons.first().tag as Term
        }
        chip.isEnabled = false
      } else {
        chip.isEnabled = true
      }
    }
  }

  private fun updateCommission() {
    // Skips the whole update until a term is chosen and the progress index lies inside
    // availableSums.
    if (selectedTerm != null && availableSums.isNotEmpty() && sumSeekbar.progress < availableSums.size) {
      val sum = availableSums[sumSeekbar.progress]
      commission = calculator.calculateCommission(sum, selectedTerm!!)

      // A postpaid loan spreads sum plus commission over the term, while a prepaid one spreads
      // only the sum.
      val monthlyPayment = if (instance.postpaid) {
        calculator.calculateMonthlyPayment(sum + commission, selectedTerm!!)
      } else {
        calculator.calculateMonthlyPayment(sum, selectedTerm!!)
      }

      // DOSCREDO fills only the total and commission fields, because bind hides both the postpaid
      // and prepaid totals for it.
      if (instance == CompanyInstance.DOSCREDO) {
        totalToPayCommission.text = view.context.getString(R.string.d_soms, sum + commission)
        commissionSum.text = view.context.getString(R.string.d_soms, commission)

      } else {
        commissionSum.text = view.context.getString(R.string.d_soms, commission)

        if (instance.postpaid) {
          sumWithCommission.text = view.context.getString(R.string.d_soms, sum + commission)
          monthlyPaymentSum.text = view.context.getString(R.string.d_soms, monthlyPayment)
        } else {
          // For prepaid loans the commission comes off the amount received: a sum of 10000 with a
          // commission of 500 shows 9500, whereas postpaid shows 10500 to repay.
          sumWithoutCommission.text = view.context.getString(R.string.d_soms, sum - commission)
          monthlyPaymentSum.text = view.context.getString(R.string.d_soms, monthlyPayment)
        }
      }
    }
  }

  private fun updateSumSeekbar() {
    // An empty list gives a max of -1.
    sumSeekbar.max = availableSums.size - 1
    // Setting progress here fires the seekbar listener only when it changes, so the first sum is
    // also applied directly to the label, the term chips and the commission.
    sumSeekbar.progress = 0
    if (availableSums.isNotEmpty()) {
      selectedSum.text = view.context.getString(R.string.d_soms, availableSums[0])
      invalidateTerms(availableSums[0])
      updateCommission()
    }
  }

  private fun updateTerms(instance: CompanyInstance) {
    termsContainer.removeAllViews()
    termButtons.clear()

    // Each chip stores its Term in the tag, which invalidateTerms and onClick read back.
    CompanyInstance.getAvailableTermsForCreditLine(instance).forEach {
      val chip = inflater.inflate(R.layout.chip, null, false) as Chip
      chip.text = it.str(chip.context)
      chip.setOnClickListener(this)
      chip.tag = it
      termsContainer.addView(chip)
      termButtons.add(chip)
    }

    if (termButtons.isNotEmpty()) {
      // Selecting the first chip through onClick sets selectedTerm before updateSumSeekbar
      // computes the commission.
      onClick(termButtons[0])
    }
  }

  private fun updateViews(instance: CompanyInstance) {
    postpaidCreditTotals.visibility = if (instance.postpaid) View.VISIBLE else View.GONE
    prepaidCreditTotals.visibility = if (instance.postpaid) View.GONE else View.VISIBLE
  }


  @SuppressLint("SetTextI18n")
  fun bind(company: Company, lastApplication: LoanApplication?) {
    // A pending application only hides the view and leaves the earlier bound state untouched.
    if (lastApplication != null && lastApplication.status in listOf(ApplicationStatus.ACTIVE, ApplicationStatus.NEW, ApplicationStatus.UNDER_CONSIDERATION)) {
      view.visibility = View.GONE
    } else {
      view.visibility = View.VISIBLE

      this.instance = company.companyInstance
      // The sums list, the term list and the calculator all depend on the instance read here.
      availableSums = CompanyInstance.getAvailableSumsForCreditLine(instance)

      calculator = CompanyInstance.getCalculator(instance)

      // updateViews runs before the instance branch, so the DOSCREDO branch can hide both totals.
      updateViews(instance)

      if (instance == CompanyInstance.DOSCREDO) {
        month.visibility = View.VISIBLE
        horizontal.visibility = View.GONE

        // The previous application's sum is shown when there is one.
        lastApplication?.let { selectedSum.text = "${it.sum} c." }
        // The seekbar stays at progress 0 while hidden, so getSelectedSum returns the first
        // available sum.
        sumSeekbar.visibility = View.GONE
        everyMonth.visibility = View.GONE
        postpaidCreditTotals.visibility = View.GONE
        prepaidCreditTotals.visibility = View.GONE
        totalToPay.visibility = View.VISIBLE

      } else if (instance == CompanyInstance.PMFK) {
        month.visibility = View.VISIBLE
        // PMFK shows a fixed term label in place of the scrollable chip row.
        month.setText(R.string.sixty_days)
        horizontal.visibility = View.GONE
      }

      // Terms must exist before updateSumSeekbar, because its invalidateTerms call walks
      // termButtons.
      updateTerms(instance)
      updateSumSeekbar()
    }
  }

  fun getCommissionSum(): Int {
    return commission
  }

  fun getSelectedSum(): Int {
    // Indexes availableSums by the seekbar progress, so it needs the non-empty list that bind
    // loads.
    return availableSums[sumSeekbar.progress]
  }

  fun getSelectedTerm(): Term? {
    return selectedTerm
  }

  fun isRulesChecked(): Boolean {
    return rulesCheckbox.isChecked
  }

  /**
   * Clearing every chip first keeps exactly one term selected. Non-chip views are ignored.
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

  fun showLoading(loading: Boolean) {
    // The button and the progress indicator are shown in turn, never both at once.
    getLoanBtn.visibility = if (!loading) View.VISIBLE else View.GONE
    getLoanProgress.visibility = if (!loading) View.GONE else View.VISIBLE
  }
}
