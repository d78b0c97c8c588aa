/*
 * Runs a loan page for one company: it builds view holders for status, company info, active credit
 * line, the loan form and the application history, then subscribes to values from vm and starts
 * loading past applications. A tap on the form's get button checks that the credit rules are
 * accepted. It then checks the client's filled sections in ClientPrefs or asks for missing
 * required documents, and only then sends a loan request. Results come back through observers that
 * hide the form's loading state, update the history list, show toasts and log events. onCreate
 * must create prefs and run initUI before initVM, because the observers use the view holders at
 * once.
 */
package kg.balance.online_bank.pages.credit

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import kg.balance.commons.logger.EventData
import kg.balance.online_bank.OnlineBank
import kg.balance.online_bank.R
import kg.balance.online_bank.cache.OnlineBankCacheHelper
import kg.balance.online_bank.common.ToolbarActivity
import kg.balance.online_bank.livedata.MergedLiveData
import kg.balance.online_bank.models.Company
import kg.balance.online_bank.models.DocumentType
import kg.balance.online_bank.models.LoanApplication
import kg.balance.online_bank.models.exception.CreditException
import kg.balance.online_bank.pages.client.ClientInfoActivity
import kg.balance.online_bank.pages.client.ClientPrefs
import kg.balance.online_bank.ui.ActiveCreditLineViewHolder
import kg.balance.online_bank.ui.CompanyInfoViewHolder
import kg.balance.online_bank.ui.CreditFormBlock
import kg.balance.online_bank.ui.StatusViewHolder

class CreditActivity : ToolbarActivity() {

    private lateinit var prefs: ClientPrefs

    private lateinit var statusBlock: StatusViewHolder
    private lateinit var companyInfoBlock: CompanyInfoViewHolder
    private lateinit var activeCreditBlock: ActiveCreditLineViewHolder
    private lateinit var formBlock: CreditFormBlock
    private val vm by viewModels<CreditActivityVM>()

    /**
     * Created lazily on first use in initUI, which attaches it to the recycler and gives it the
     * progress and empty views it switches between.
     */
    private val adapter by lazy { ApplicationsHistoryAdapter() }

    /**
     * Chooses the path to a request and needs vm.company to hold a value, since the unwrap throws
     * otherwise. With requiredDocsCheck set, the decision arrives later through the
     * notLoadedRequiredDocuments observer. Without it, the filled sections are checked here and
     * the request is sent at once.
     */
    private fun checkClientDataAndSendRequest() {
        val company = vm.company.value!!.companyInstance

        // When prefs report changed data, this opens the client screen and shows a toast, and the
        // checks below are skipped.
        if (prefs.isDataChanged()) {

            enterRequiredClientData()
            Toast.makeText(this, R.string.please_fill_your_data, Toast.LENGTH_SHORT)
                .show()
            return
        }

        if (company.requiredDocsCheck) {
            // The loading state set here is cleared by the notLoadedRequiredDocuments observer, on
            // both success and failure.
            formBlock.showLoading(true)
            vm.loadRequiredDocumentsInfo(formBlock.getSelectedSum())
        } else {

            val sectionsAreFilled: Boolean

            // A company with needIncomeStatement true needs allSectionsAreFilled. With it false,
            // the smaller minimalSectionsAreFilled check is enough.
            if (company.needIncomeStatement) {
                sectionsAreFilled = prefs.allSectionsAreFilled()
            } else {
                sectionsAreFilled = prefs.minimalSectionsAreFilled()
            }

            if (sectionsAreFilled) {
                sendRequest()
            } else {
                enterRequiredClientData()
                Toast.makeText(this, R.string.please_fill_your_data, Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    private fun enterRequiredClientData() {
        // Passes the company's needIncomeStatement flag under a plain string key, so the client
        // screen can tell which sections to ask for.
        val intent = Intent(this, ClientInfoActivity::class.java)
        intent.putExtra(
            "needIncomeStatement",
            vm.company.value!!.companyInstance.needIncomeStatement
        )
        startActivity(intent)
    }


    private fun initUI() {
        statusBlock = StatusViewHolder(findViewById(R.id.statusBlock))
        companyInfoBlock = CompanyInfoViewHolder(findViewById(R.id.companyInfoBlock))
        // onPayClick is handed over as a function reference, so a pay action in this block runs
        // the activity's own handler.
        activeCreditBlock =
            ActiveCreditLineViewHolder(
                findViewById(R.id.activeCreditLineBlock),
                ::onPayClick
            )
        formBlock = CreditFormBlock(findViewById(R.id.creditFormBlock))

        formBlock.setOnGetClickListener {
            onGetClick()
        }

        //history
        findViewById<RecyclerView>(R.id.applicationHistoryRecycler).adapter = adapter
        adapter.recyclerView = findViewById(R.id.applicationHistoryRecycler)
        adapter.progressView = findViewById<ProgressBar>(R.id.applicationProgress)
        adapter.emptyElementsView = findViewById<TextView>(R.id.applicationEmpty)
    }


    private fun initVM() {
        // The extras are force-unwrapped, so starting this screen without extras throws here.
        vm.init(intent.extras!!)

        vm.company.observe(this, Observer {
            companyInfoBlock.bind(it)
        })

        vm.message.observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })


        // The status block learns whether this application's status was already shown before the
        // status is marked shown. Because of that, only the first emission for an application gets
        // false as the second argument.
        vm.application.observe(this, Observer {
            if (it != null) {
                statusBlock.bind(
                    it.status, OnlineBankCacheHelper.isApplicationStatuShown(
                        this,
                        it
                    )
                )
                OnlineBankCacheHelper.setApplicationStatuShown(this, it)
            }
        })

        // Pairs company (first) with application (second). The company is force-unwrapped for
        // every emission. The active credit block is bound only when an application exists, while
        // the form is always bound, with a possibly null application.
        MergedLiveData(vm.company, vm.application).observe(this, Observer {
            if (it.second != null) {
                activeCreditBlock.bind(it.second!!, it.first!!.companyInstance, false)
            }

            formBlock.bind(it.first!!, it.second)
        })

        // On a failed load the list is emptied and the stack trace printed, so the adapter shows
        // its empty state rather than stale items.
        vm.applications.observe(this, Observer<Result<List<LoanApplication>>> {
            if (it.isSuccess) {
                adapter.items = if (it.isFailure) listOf() else it.getOrThrow()
                adapter.notifyItemsChanged()
            } else {
                adapter.items = listOf()
                adapter.notifyItemsChanged()
                it.exceptionOrNull()?.printStackTrace()
            }
        })

        // On success the new application goes to index 0 of a copy of the list, so the newest
        // shows first. Failures log the CreditException message when there is one, or the word
        // Unknown for any other error.
        vm.newApplication.observe(this, Observer {
            formBlock.showLoading(false)

            if (it.isSuccess) {
                OnlineBank.logger.logEvent(
                    "OB_Send_Loan_Application",
                    listOf(
                        EventData("Name", vm.company.value!!.name ?: "Unknown"),
                        EventData("Result", "Success")
                    )
                )
                val app = it.getOrThrow()
                val list = adapter.items.toMutableList()
                list.add(0, app)
                adapter.items = list
                adapter.notifyItemsChanged()
                Toast.makeText(this, R.string.request_sent_successfully, Toast.LENGTH_SHORT)
                    .show()
            } else {
                val error = it.exceptionOrNull()
                if (error is CreditException) {
                    OnlineBank.logger.logEvent(
                        "OB_Send_Loan_Application",
                        listOf(
                            EventData("Name", vm.company.value!!.name ?: "Unknown"),
                            EventData("Result", "Fail"),
                            EventData("Error", error.message.orEmpty())
                        )
                    )
                    Toast.makeText(this, error.message, Toast.LENGTH_SHORT)
                        .show()
                } else {
                    OnlineBank.logger.logEvent(
                        "OB_Send_Loan_Application",
                        listOf(
                            EventData("Name", vm.company.value!!.name ?: "Unknown"),
                            EventData("Result", "Fail"),
                            EventData("Error", "Unknown")
                        )
                    )
                    Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        })

        // The result holds document ids that are mapped to DocumentType. An empty list sends the
        // request. With two missing types, their titles are joined as "A, B" into one long toast,
        // and the client screen opens.
        vm.notLoadedRequiredDocuments.observe(this, Observer<Result<List<Int>>> {
            formBlock.showLoading(false)
            if (it.isSuccess) {
                val notLoadedDocs = (if (it.isFailure) listOf() else it.getOrThrow())
                    .map { DocumentType.getById(it) }


                if (notLoadedDocs.isEmpty()) {
                    sendRequest()
                } else {

                    enterRequiredClientData()

                    Toast.makeText(
                        this,
                        getString(
                            R.string.please_attach_next_docs_s,
                            notLoadedDocs.joinToString(", ") { getString(it.title) }),
                        Toast.LENGTH_LONG)
                        .show()
                }
            } else {
                Toast.makeText(this, R.string.cannot_get_required_documents_list, Toast.LENGTH_SHORT)
                    .show()
            }
        })

        // Called after every observer is registered, so the first result already has a subscriber.
        vm.loadApplications()
    }


    //Actions
    private fun onGetClick() {

        // The rules checkbox gates every request, and nothing else is checked until it is ticked.
        if (formBlock.isRulesChecked()) {

            checkClientDataAndSendRequest()
        } else {
            Toast.makeText(this, R.string.you_havent_accept_credit_rules, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Logs the click with the company name, or Unknown, then opens the payment page in a browser
     * with the service code appended. When there is no service code, only the log happens.
     */
    private fun onPayClick() {
        OnlineBank.logger.logEvent(
            "OB_Click_Pay",
            vm.company.value!!.name ?: "Unknown"
        )

        val instance = vm.company.value!!.companyInstance
        if (instance.serviceCode != null) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://payments.example/pay/" + instance.serviceCode)
                )
            )
        }
    }

    /**
     * selectedTerm is force-unwrapped, so a term must be chosen before this runs. The loading
     * state stays on until the newApplication observer clears it.
     */
    private fun sendRequest() {
        OnlineBank.logger.logEvent(
            "OB_Click_Get_Loan",
            vm.company.value!!.name ?: "Unknown"
        )

        formBlock.showLoading(true)
        vm.sendLoanRequest(
            selectedTerm = formBlock.getSelectedTerm()!!,
            selectedSum = formBlock.getSelectedSum(),
            commissionSum = formBlock.getCommissionSum()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ob_credit)

        // prefs must exist before any click reaches checkClientDataAndSendRequest, which reads it.
        prefs = ClientPrefs(this)

        initUI()
        initVM()
    }
}
