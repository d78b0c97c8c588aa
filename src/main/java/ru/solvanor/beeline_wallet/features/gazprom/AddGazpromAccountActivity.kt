/*
 * Shows a form for adding a service account under a service code passed in the intent. onCreate
 * reads the code, gets the view model through its factory and then wires the UI. The add button
 * validates three text fields, copies them into the view model's account and starts the request.
 * Observers log an analytics event and show a toast on error or success. On success the screen
 * finishes with RESULT_OK, and the progress stream shows or hides a dialog.
 */
package ru.solvanor.beeline_wallet.features.gazprom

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
import ru.solvanor.beeline_wallet.entities.bazinga.ErrorMessage

class AddGazpromAccountActivity : ToolbarActivity() {
    private lateinit var viewModel: AddGazAccountActivityViewModel
    private lateinit var progress: CustomProgressFragmentDialog
    private var serviceCode: String? = null
    /**
     * Overwrites every field of the same account object each time, so a retry after an error sends
     * the current input.
     */
    private fun collectData() {
        viewModel.account.account = findViewById<MadinaTextField>(R.id.accountNumber).text
        viewModel.account.details.fullName = findViewById<MadinaTextField>(R.id.accountOwnerName).text
        viewModel.account.name = findViewById<MadinaTextField>(R.id.accountName).text
        // serviceCode is non-null here because onCreate has already asserted it.
        viewModel.account.serviceCode = serviceCode!!
    }

    /**
     * Checks all three fields without stopping at the first blank one, so every empty field shows
     * its error at once; text made only of whitespace counts as blank.
     */
    private fun validate(): Boolean {
        var isValid = true
        if (findViewById<MadinaTextField>(R.id.accountNumber).text.isBlank()) {
            isValid = false
            findViewById<MadinaTextField>(R.id.accountNumber).setError(getString(R.string.please_fill_this_field))
        }
        if (findViewById<MadinaTextField>(R.id.accountOwnerName).text.isBlank()) {
            isValid = false
            findViewById<MadinaTextField>(R.id.accountOwnerName).setError(getString(R.string.please_fill_this_field))
        }
        if (findViewById<MadinaTextField>(R.id.accountName).text.isBlank()) {
            isValid = false
            findViewById<MadinaTextField>(R.id.accountName).setError(getString(R.string.please_fill_this_field))
        }
        return isValid
    }

    private fun initUI() {

        progress = CustomProgressFragmentDialog(this)

        findViewById<Button>(R.id.addAccountBtn).setOnClickListener() {
            if (validate()) {
                collectData()
                viewModel.addNewAccount()
            }
        }

        // Each error is logged with the service code, or an empty string if it is absent, together
        // with the message, and is then shown as a short toast.
        viewModel.error.observe(this, Observer<ErrorMessage> {
            App.logEvent("Gazprom_Add_Account",
                    EventData("Service", serviceCode ?: ""),
                    EventData("Result", "Error"),
                    EventData("Error", it.getMessage(this@AddGazpromAccountActivity))
                    )
            Toast.makeText(this, it.getMessage(this), Toast.LENGTH_SHORT).show()
        })


        viewModel.success.observe(this, Observer {
            if (it) {
                App.logEvent("Gazprom_Add_Account",
                        EventData("Service", serviceCode ?: ""),
                        EventData("Result", "Success"),
                        EventData("Account", "${findViewById<MadinaTextField>(R.id.accountNumber).text}")
                )
                Toast.makeText(this, R.string.account_added_successfully, Toast.LENGTH_SHORT).show()
                // RESULT_OK tells the calling screen that a new account was added.
                setResult(RESULT_OK)
                finish()
            }
        })

        viewModel.progress.observe(this, Observer {
            if (it) {
                progress.show()
            } else
                progress.dismiss()
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Slidr.attach(this)
        setContentView(R.layout.gazprom_account_form_activity)
        setTitle(R.string.add_personal_account)
        // Expects a service_code string extra; if it is missing, the !! on the next line throws.
        serviceCode = intent.getStringExtra("service_code")
        // The factory is needed because the view model takes the service code in its constructor;
        // ViewModelProviders keeps the same instance across configuration changes.
        viewModel = ViewModelProviders.of(this, AddGazAccountActivityVMFactory(application, serviceCode!!)).get(AddGazAccountActivityViewModel::class.java)
        initUI()
    }
}
