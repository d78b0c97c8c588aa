/*
 * Collects an account number, owner name and account name from a form, validates them, and asks
 * the view model to add an account for the service code passed in the intent. onCreate reads the
 * code and builds the view model before initUI wires up the button and the error, success and
 * progress observers. On success the screen logs the event, sets RESULT_OK and finishes.
 */
package ru.solvanor.beeline_wallet.features.severelectro

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.r0adkll.slidr.Slidr
import kg.balance.commons.logger.EventData
import kg.balance.madinadesign.MadinaTextField
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity

class AddSeverElectroAccountActivity: ToolbarActivity() {

    private var serviceCode: String? = null

    private lateinit var viewModel: AddSeverElectroAccountActivityViewModel
    private lateinit var progress: CustomProgressFragmentDialog

    /**
     * Copies the field text into the view model's account; the owner name goes into
     * details.lastName. It runs only after validate passes, just before addNewAccount.
     */
    private fun collectData() {
        viewModel.account.account = findViewById<MadinaTextField>(R.id.accountNumber).text
        viewModel.account.details.lastName = findViewById<MadinaTextField>(R.id.accountOwnerName).text
        viewModel.account.name = findViewById<MadinaTextField>(R.id.accountName).text
        viewModel.account.serviceCode = this.serviceCode!!
    }

    private fun initUI() {
        progress = CustomProgressFragmentDialog(this)
        findViewById<Button>(R.id.addAccountBtn).setOnClickListener {
            // validate flags every empty field, so the request is sent only when all three are
            // filled.
            if (validate()) {
                collectData()
                viewModel.addNewAccount()
            }
        }
        // Logs the error with the service code (empty if null) and its message, then shows the
        // message as a short toast.
        viewModel.error.observe(this, Observer {
            App.logEvent("Severelectro_Add_Account", EventData("Service", serviceCode?:""), EventData("Result", "Error"), EventData("Error", it.getMessage(this)))
            Toast.makeText(this, it.getMessage(this), Toast.LENGTH_SHORT).show()
        })
        // Only true logs, toasts and closes with RESULT_OK; false does nothing.
        viewModel.success.observe(this, Observer {
            if (it) {
                App.logEvent("Severelectro_Add_Account", EventData("Service", serviceCode?:""), EventData("Result", "Success"), EventData("Account", findViewById<MadinaTextField>(R.id.accountNumber).text))
                Toast.makeText(this, R.string.account_added_successfully, Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        viewModel.progress.observe(this, Observer {
            if (it) {
                progress.show()
            } else {
                progress.dismiss()
            }
        })
    }

    /**
     * Checks all three fields without stopping at the first failure, so each blank one gets its
     * own error; for example, an empty number and name give two errors and false.
     */
    private fun validate(): Boolean {
        var result = true
        val accountNumber = findViewById<MadinaTextField>(R.id.accountNumber)
        if (accountNumber.text.isBlank()) {
            accountNumber.setError(getString(R.string.please_fill_this_field))
            result = false
        }
        val accountOwnerName = findViewById<MadinaTextField>(R.id.accountOwnerName)
        if (accountOwnerName.text.isBlank()) {
            accountOwnerName.setError(getString(R.string.please_fill_this_field))
            result = false
        }
        val accountName = findViewById<MadinaTextField>(R.id.accountName)
        if (accountName.text.isBlank()) {
            accountName.setError(getString(R.string.please_fill_this_field))
            result = false
        }
        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Slidr.attach(this)
        setContentView(R.layout.gazprom_account_form_activity)
        setTitle(R.string.add_personal_account)
        // A service_code extra is required: if it is missing, the !! on the next line throws.
        this.serviceCode = intent.getStringExtra("service_code")
        // The factory hands the application and service code to the view model's constructor.
        viewModel = ViewModelProviders.of(this, AddSeverElectroAccountActivityVMFactory(this.application, this.serviceCode!!)).get(AddSeverElectroAccountActivityViewModel::class.java)
        initUI()
    }
}
