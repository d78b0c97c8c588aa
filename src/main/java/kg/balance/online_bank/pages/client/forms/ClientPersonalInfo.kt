/*
 * Personal data form that shows the stored client's last, first and middle names and monthly
 * income, and writes them back on Next. Saving needs two gates in order: isValid checks the
 * required fields and a positive income, then the button handler demands an income of at least
 * 10000. When both pass, the PERSONAL_INFO section is marked filled and RESULT_OK is returned.
 */
package kg.balance.online_bank.pages.client.forms

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import com.google.android.material.snackbar.Snackbar
import kg.balance.madinadesign.MadinaTextField
import kg.balance.online_bank.R
import kg.balance.online_bank.common.ToolbarActivity
import kg.balance.online_bank.models.Section
import kg.balance.online_bank.pages.client.ClientPrefs

// Персональная информация клиента
class ClientPersonalInfo : ToolbarActivity() {
    private lateinit var preferences: ClientPrefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ob_personal_info)
        preferences = ClientPrefs(this)
        initUI()
        showData()
    }

    private fun initUI() {
        setTitle(R.string.personal_data)

        findViewById<Button>(R.id.btnNext).setOnClickListener {
            if(isValid()){
                // Минимальный ежемесячный доход для продолжения
                if(findViewById<MadinaTextField>(R.id.monthRevenueInput).text.toDouble() >= 10000 ){
                    saveData()
                    setResult(Activity.RESULT_OK)
                    finish()
                } else Toast.makeText(this, R.string.salary_is_not_enough, Toast.LENGTH_SHORT).show()
            }
            else Snackbar.make(findViewById<NestedScrollView>(R.id.childView), getString(R.string.please_fill_this_field), Snackbar.LENGTH_SHORT).show()
        }
    }

    private fun isValid(): Boolean {
        var isValid = true
        val monthRevenueInput = findViewById<MadinaTextField>(R.id.monthRevenueInput)
        // The middle name field is not in this list, so it may stay empty and is still saved.
        val requiredFields = arrayOf(
            findViewById<MadinaTextField>(R.id.firstNameInput),
            findViewById<MadinaTextField>(R.id.lastNameInput),
            monthRevenueInput
        )


        requiredFields.toList().forEach {
            if (it.text.length == 0) {
                it.setError(getString(R.string.please_fill_this_field))
                isValid = false
            }
        }

        // The blank check comes first so that toFloatOrNull is not called on empty text, and any
        // value that is not a number or is below 1, such as 0.5, is rejected.
        if (monthRevenueInput.text.isBlank() || (monthRevenueInput.text.toFloatOrNull() ?: 0f) < 1) {
            monthRevenueInput.setError(getString(R.string.month_revenue_should_be_positive))
            isValid = false
        }
        return isValid
    }

    private fun saveData() {
        val clientData = preferences.getClientData()
        clientData.apply {
            lastName = findViewById<MadinaTextField>(R.id.lastNameInput).text
            firstName = findViewById<MadinaTextField>(R.id.firstNameInput).text
            middleName = findViewById<MadinaTextField>(R.id.patroNameInput).text
            // The value is stored as a Float, so showData later shows it in Float text form.
            monthlyEarning = findViewById<MadinaTextField>(R.id.monthRevenueInput).text.toFloat()
            setSectionFilled(Section.PERSONAL_INFO, true)
        }
        preferences.saveClientData(clientData)
    }

    private fun showData() {
        val clientData = preferences.getClientData()
        findViewById<MadinaTextField>(R.id.lastNameInput).setText(clientData.lastName)
        findViewById<MadinaTextField>(R.id.firstNameInput).setText(clientData.firstName)
        findViewById<MadinaTextField>(R.id.patroNameInput).setText(clientData.middleName)
        findViewById<MadinaTextField>(R.id.monthRevenueInput).setText(clientData.monthlyEarning.toString())
    }
}
