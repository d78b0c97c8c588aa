/*
 * Collects an account number, an owner last name and a display name, checks that none is blank,
 * and asks the view model to add the account for the service code from the launching intent. The
 * view model answers through three live values. Progress toggles a dialog. Error logs an event and
 * shows a toast. Success logs an event, returns RESULT_OK and closes the screen.
 */
package ru.solvanor.beeline_wallet.features.vodokanal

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

class AddVodokanalAccountActivity : ToolbarActivity() {
    private lateinit var viewModel: AddVodokanalAccountActivityViewModel
    /**
     * Read once in onCreate from the service_code extra; onCreate and collectData both assert it
     * is non-null, so the screen needs that extra to open.
     */
    private var serviceCode: String? = null
    private lateinit var progress: CustomProgressFragmentDialog

    private fun collectData() {
        // Runs only after validate has passed, so every text copied into the view model's account
        // is non-blank; the owner field fills details.lastName.
        viewModel.account.account = findViewById<MadinaTextField>(R.id.accountNumber).text
        viewModel.account.details.lastName = findViewById<MadinaTextField>(R.id.accountOwnerName).text
        viewModel.account.name = findViewById<MadinaTextField>(R.id.accountName).text
        viewModel.account.serviceCode = serviceCode!!
    }

    private fun initUI() {
        progress = CustomProgressFragmentDialog(this)
        findViewById<Button>(R.id.addAccountBtn).setOnClickListener {
            if (validate()) {
                collectData()
                viewModel.addNewAccount()
            }
        }
        // Each error is logged with the service code and message, then shown as a short toast, and
        // the form stays open for another try.
        viewModel.error.observe(this, Observer {
            App.logEvent("Vodokanal_Add_Account",
                    EventData("Service", serviceCode ?: ""),
                    EventData("Result", "Error"),
                    EventData("Error", it.getMessage(this)))
            Toast.makeText(this, it.getMessage(this), Toast.LENGTH_SHORT).show()
        })
        viewModel.success.observe(this, Observer {
            // A false value is ignored; only true logs the account number, reports RESULT_OK to
            // the caller and closes the screen.
            if (it) {
                App.logEvent("Vodokanal_Add_Account",
                        EventData("Service", serviceCode ?: ""),
                        EventData("Result", "Success"),
                        EventData("Account", findViewById<MadinaTextField>(R.id.accountNumber).text))
                Toast.makeText(this, R.string.account_added_successfully, Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        viewModel.progress.observe(this, Observer {
            // The dialog follows the view model's progress flag, shown while true and dismissed on
            // false.
            if (it) progress.show()
            else progress.dismiss()
        })
    }

    private fun validate(): Boolean {
        // All three checks run instead of stopping at the first failure, so every blank field
        // shows its error at once. For example, a filled account number with the other two fields
        // blank marks two fields and returns false.
        var result = true
        if (findViewById<MadinaTextField>(R.id.accountNumber).text.isBlank()) {
            findViewById<MadinaTextField>(R.id.accountNumber).setError(getString(R.string.please_fill_this_field))
            result = false
        }
        if (findViewById<MadinaTextField>(R.id.accountOwnerName).text.isBlank()) {
            findViewById<MadinaTextField>(R.id.accountOwnerName).setError(getString(R.string.please_fill_this_field))
            result = false
        }
        if (findViewById<MadinaTextField>(R.id.accountName).text.isBlank()) {
            findViewById<MadinaTextField>(R.id.accountName).setError(getString(R.string.please_fill_this_field))
            result = false
        }
        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Slidr.attach(this)
        setContentView(R.layout.gazprom_account_form_activity)
        setTitle(R.string.add_personal_account)
        serviceCode = intent.getStringExtra("service_code")
        viewModel = ViewModelProviders.of(this, AddVodokanalAccountActivityVMFactory(
                getApplication(),
                serviceCode!!
        )).get(AddVodokanalAccountActivityViewModel::class.java)
        initUI()
    }
}
