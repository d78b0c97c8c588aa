/*
 * Runs a screen where a client opens a credit line with a company and then takes loans against it.
 * initUI wraps each layout block in a view holder. initVM then ties every CreditLineActivityVM
 * LiveData to those blocks, so initUI has to run first. Opening a credit line goes from the rules
 * checkbox through client data checks in ClientPrefs, and sometimes a required-documents query to
 * the VM, before sendRequest. Request results come back through observers that log events, show
 * toasts and reload applications. Most handlers read vm.company.value with !!, so the company must
 * be loaded before any button is pressed.
 */
package kg.balance.online_bank.pages.creditline

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import kg.balance.commons.logger.EventData
import kg.balance.online_bank.OnlineBank
import kg.balance.online_bank.R
import kg.balance.online_bank.cache.OnlineBankCacheHelper
import kg.balance.online_bank.common.ToolbarActivity
import kg.balance.online_bank.livedata.MergedLiveData
import kg.balance.online_bank.models.CompanyInstance
import kg.balance.online_bank.models.DocumentType
import kg.balance.online_bank.models.exception.CreditException
import kg.balance.online_bank.pages.client.ClientInfoActivity
import kg.balance.online_bank.pages.client.ClientPrefs
import kg.balance.online_bank.ui.ActiveCreditLineViewHolder
import kg.balance.online_bank.ui.CompanyInfoViewHolder
import kg.balance.online_bank.ui.CreditLineFormBlock
import kg.balance.online_bank.ui.StatusViewHolder
import kg.balance.online_bank.ui.TransactionFormBlock

class CreditLineActivity : ToolbarActivity() {

    private lateinit var statusBlock: StatusViewHolder
    private lateinit var companyInfoBlock: CompanyInfoViewHolder
    private lateinit var activeCreditLineBlock: ActiveCreditLineViewHolder
    private lateinit var transactionForm: TransactionFormBlock
    private lateinit var creditLineForm: CreditLineFormBlock

    /**
     * Scoped to this activity by viewModels(), so the VM and its LiveData outlive configuration
     * changes while the views are rebuilt.
     */
    private val vm: CreditLineActivityVM by viewModels()
    /**
     * Assigned in onCreate before initVM, because the dosOrNot observer and the click checks both
     * read it.
     */
    private lateinit var prefs: ClientPrefs

    /**
     * Created on first access, which happens in initUI when it is attached to the recycler.
     */
    private val adapter: TransactionsHistoryAdapter by lazy {
        TransactionsHistoryAdapter()
    }

    /**
     * The API-level annotation is carried up from initUI, initVM and the credit line path, which
     * all carry it.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ob_credit_line)

        prefs = ClientPrefs(this)

        // The view holders must exist before initVM registers observers that bind into them.
        initUI()
        initVM()
    }

    /**
     * Checks run in a fixed order, and the first failing one sends the client to
     * ClientInfoActivity. A change flagged by prefs wins over everything, then the receipt check
     * that applies to one company instance, then the instance's own rule. For example, with
     * requiredDocsCheck true the decision becomes asynchronous. Otherwise needIncomeStatement
     * picks the full or the minimal section check.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun checkClientDataAndSendRequest() {
        val companyInstance = vm.company.value!!.companyInstance
        if (prefs.isDataChanged()) {
            enterRequiredClientData()
            Toast.makeText(this, R.string.please_fill_your_data, Toast.LENGTH_SHORT).show()
        } else {
            if (!prefs.getFilledReceipt() && companyInstance == CompanyInstance.DOSCREDO) {
                enterRequiredClientData()
                Toast.makeText(this, R.string.patent_receipt_not_attached, Toast.LENGTH_SHORT)
                    .show()
            } else if (companyInstance.requiredDocsCheck) {
                creditLineForm.showLoading(true)
                // The answer arrives in the notLoadedRequiredDocuments observer, which clears this
                // loading state and then either sends the request or redirects.
                vm.loadRequiredDocumentsInfo(creditLineForm.getSelectedSum())
            } else {
                val sectionsFilled = if (companyInstance.needIncomeStatement) {
                    prefs.allSectionsAreFilled()
                } else {
                    prefs.minimalSectionsAreFilled()
                }

                if (sectionsFilled) {
                    sendRequest()
                } else {
                    enterRequiredClientData()
                    Toast.makeText(this, R.string.please_fill_your_data, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun enterRequiredClientData() {
        val intent = Intent(this, ClientInfoActivity::class.java)
        // Lets the client info screen know whether this company also needs the income statement
        // section.
        intent.putExtra("needIncomeStatement", vm.company.value!!.companyInstance.needIncomeStatement)
        startActivity(intent)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun initUI() {
        statusBlock = StatusViewHolder(findViewById(R.id.statusBlock))
        companyInfoBlock = CompanyInfoViewHolder(findViewById(R.id.companyInfoBlock))
        activeCreditLineBlock =
            ActiveCreditLineViewHolder(findViewById(R.id.activeCreditLineBlock), ::onPayClick)
        transactionForm = TransactionFormBlock(findViewById(R.id.creditInfoBlock)).apply {
            setOnGetClickListener {
                onGetTransactionClick()
            }
        }
        creditLineForm = CreditLineFormBlock(findViewById(R.id.creditLineFormBlock)).apply {
            setOnGetClickListener {
                onOpenCreditLineClick()
            }
        }

        // The adapter also receives the recycler, progress and empty views, presumably so it can
        // switch between them itself.
        findViewById<RecyclerView>(R.id.transactionHistoryRecycler).adapter = adapter
        adapter.recyclerView = findViewById(R.id.transactionHistoryRecycler)
        adapter.progressView = findViewById(R.id.transactionsProgress)
        adapter.emptyElementsView = findViewById(R.id.transactionsEmpty)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun initVM() {
        // Requires the launching intent to carry extras, otherwise !! throws here.
        vm.init(this, intent.extras!!)

        vm.dosOrNot.observe(this, Observer {
            // A null value fails this comparison and is stored through notDos, the same as false.
            if (it == true) {
                prefs.saveDosOrNot()
            } else {
                prefs.notDos()
            }
        })

        vm.company.observe(this, Observer {
            companyInfoBlock.bind(it)
        })

        // Null applications are skipped. The shown-flag is read before it is written, so the first
        // emission of an application passes false to the status block and later ones pass true.
        // This observer is also where both forms' loading indicators get turned off after a
        // reload.
        vm.application.observe(this, Observer {
            if (it != null) {
                transactionForm.showLoading(false)
                creditLineForm.showLoading(false)
                statusBlock.bind(
                    it.status,
                    OnlineBankCacheHelper.isApplicationStatuShown(this, it)
                )
                OnlineBankCacheHelper.setApplicationStatuShown(this, it)
            }
        })

        // Emits company and application as a pair. With no application yet, only the credit line
        // form is bound, with a null application. first!! requires the company to be present
        // whenever either source emits.
        MergedLiveData(vm.company, vm.application).observe(this, Observer {
            if (it.second != null) {
                transactionForm.bind(it.first!!, it.second!!)
                activeCreditLineBlock.bind(it.second!!, it.first!!.companyInstance)
            }
            creditLineForm.bind(it.first!!, it.second)
        })

        vm.transactions.observe(this, Observer {
            // Replaces the whole list with whatever the VM loaded. It does not merge.
            adapter.items = it
            adapter.notifyItemsChanged()
        })

        vm.newCreditLine.observe(this, Observer {
            // Reloads applications after success or failure alike. That refreshes the status block
            // and, through the application observer, clears the loading indicator that sendRequest
            // turned on.
            vm.loadApplications()

            if (it.isSuccess) {
                OnlineBank.logger.logEvent("OB_Send_Credit_Line_Application", listOf(
                        EventData("Name", vm.company.value!!.name ?: "Unknown"),
                        EventData("Result", "Success")
                ))

                Toast.makeText(this, R.string.request_sent_successfully, Toast.LENGTH_SHORT)
                    .show()

            } else {
                val exception = it.exceptionOrNull()

                // A CreditException message is shown to the user as it is. Any other failure gets
                // a generic error text and is logged with Error set to Unknown.
                if (exception != null && exception is CreditException) {

                    OnlineBank.logger.logEvent("OB_Send_Credit_Line_Application", listOf(
                            EventData("Name", vm.company.value!!.name ?: "Unknown"),
                            EventData("Result", "Fail"),
                            EventData("Error", exception.message ?: "")
                    ))

                    Toast.makeText(this, exception.message, Toast.LENGTH_SHORT).show()
                } else {

                    // Logged under the credit line event name, like the other outcomes of this
                    // observer.
                    OnlineBank.logger.logEvent("OB_Send_Credit_Line_Application", listOf(
                            EventData("Name", vm.company.value!!.name ?: "Unknown"),
                            EventData("Result", "Fail"),
                            EventData("Error", "Unknown")
                    ))

                    Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show()
                }
            }
        })

        vm.newTransaction.observe(this, Observer {
            // Like the credit line result, the reload also clears the transaction form's loading
            // state once an application arrives.
            vm.loadApplications()

            if (it.isSuccess) {
                OnlineBank.logger.logEvent("OB_Send_Loan_Application", listOf(
                    EventData("Name", vm.company.value!!.name ?: "Unknown"),
                    EventData("Result", "Success")
                ))

                // getOrThrow cannot throw here because isSuccess was checked. The new transaction
                // goes in at index 0, so it appears at the top before the next full transactions
                // load replaces the list.
                val newTransaction = it.getOrThrow()
                val transactionList = adapter.items.toMutableList()
                transactionList.add(0, newTransaction)
                adapter.items = transactionList
                adapter.notifyItemsChanged()

                Toast.makeText(this, R.string.request_sent_successfully, Toast.LENGTH_SHORT)
                    .show()

            } else {
                val exception = it.exceptionOrNull()

                // Same split as for credit lines: a CreditException message reaches the user, and
                // anything else becomes a generic error.
                if (exception != null && exception is CreditException) {

                    OnlineBank.logger.logEvent(
                        "OB_Send_Loan_Application", listOf(
                            EventData("Name", vm.company.value!!.name ?: "Unknown"),
                            EventData("Result", "Fail"),
                            EventData("Error", exception.message ?: "")
                        )
                    )

                    Toast.makeText(this, exception.message, Toast.LENGTH_SHORT).show()
                } else {
                    OnlineBank.logger.logEvent(
                        "OB_Send_Loan_Application", listOf(
                            EventData("Name", vm.company.value!!.name ?: "Unknown"),
                            EventData("Result", "Fail"),
                            EventData("Error", "Unknown")
                        )
                    )

                    Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show()
                }
            }
        })

        vm.notLoadedRequiredDocuments.observe(this, Observer {
            creditLineForm.showLoading(false)
            if (it.isSuccess) {
                // The ids name documents the client has not yet supplied. An empty list means
                // nothing is missing and the request goes out straight away.
                val ids = it.getOrDefault(emptyList())
                val documents = ids.map { DocumentType.getById(it) }

                if (documents.isEmpty()) {
                    sendRequest()
                } else {
                    enterRequiredClientData()
                    // The missing document titles are joined with commas into one long toast, for
                    // example "A, B", after the client is redirected to fill them in.
                    Toast.makeText(this,
                        getString(R.string.please_attach_next_docs_s,
                            documents.joinToString(", ", transform = {
                                getString(it.title)
                            })),
                        Toast.LENGTH_LONG).show()
                }
            } else {
                // On failure nothing is sent and the client stays on this screen.
                Toast.makeText(this, R.string.cannot_get_required_documents_list, Toast.LENGTH_SHORT).show()
            }
        })

        vm.ageLimit.observe(this, Observer {
            // Only a true value acts. It stops the credit line loading state that the
            // required-documents path started.
            if (it == true) {
                creditLineForm.showLoading(false)
                Toast.makeText(this, R.string.age_limit, Toast.LENGTH_SHORT).show()
            }
        })

        // Called last, so every observer is already registered when the first applications arrive.
        vm.loadApplications()
    }

    private fun onGetTransactionClick() {
        OnlineBank.logger.logEvent(
                "OB_Click_Get_Loan", vm.company.value!!.name ?: "Unknown"
        )

        transactionForm.showLoading(true)
        // getSelectedTerm must return a term here, or !! throws. Loading stays visible until the
        // application reload.
        vm.sendTransactionRequest(transactionForm.getSelectedTerm()!!, transactionForm.getSelectedSum(), transactionForm.getCommissionSum())
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun onOpenCreditLineClick() {
        // The rules checkbox gates all of the client data checks.
        if (creditLineForm.isRulesChecked()) {
            checkClientDataAndSendRequest()
        } else {
            Toast.makeText(this, R.string.you_havent_accept_credit_line_rules, Toast.LENGTH_SHORT).show()
        }
    }

    private fun onPayClick() {
        OnlineBank.logger.logEvent(
                "OB_Click_Pay", vm.company.value!!.name ?: "Unknown"
        )

        val instance = vm.company.value!!.companyInstance
        // Without a serviceCode the click is logged but does nothing else. With one, it opens a
        // view intent for a payment URL ending in that code.
        instance.serviceCode?.let { code ->
            startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://payments.example/pay/" + code))
            )
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun sendRequest() {
        OnlineBank.logger.logEvent(
                "OB_Click_Open_Credit_Line", vm.company.value!!.name ?: "Unknown"
        )

        creditLineForm.showLoading(true)
        vm.sendCreditRequest(
            creditLineForm.getSelectedTerm()!!,
            creditLineForm.getSelectedSum(),
            creditLineForm.getCommissionSum()
        )
    }
}
