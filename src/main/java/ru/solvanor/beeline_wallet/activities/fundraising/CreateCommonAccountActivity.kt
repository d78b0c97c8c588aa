/*
 * Creates a shared account in two steps: the form is checked and sent as a create request, and a
 * successful server status opens the contact picker in multiple-selection mode. The picked numbers
 * are normalized, filtered and sent as an invite for the new account's textCode. However the
 * invite ends, the admin page opens with the stored account and this screen finishes.
 * newCommonAccount carries state between these steps, and every request shows the progress dialog
 * before it starts and dismisses it in each callback.
 */
package ru.solvanor.beeline_wallet.activities.fundraising

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.r0adkll.slidr.Slidr
import io.reactivex.rxkotlin.subscribeBy
import kg.balance.commons.logger.EventData
import kg.balance.madinadesign.MadinaTextField
import retrofit2.Response
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.SelectContactActivity
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccount
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccountCreate
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccountNumbers

class CreateCommonAccountActivity : ToolbarActivity() {
    lateinit var nameInput: MadinaTextField
    lateinit var descriptionInput: MadinaTextField
    lateinit var amountFromOne: MadinaTextField

    /**
     * Set from the create response and read by the invite call and the admin page. It is replaced
     * only by a fully successful invite response.
     */
    private var newCommonAccount: CommonAccount? = null
    private lateinit var progress: CustomProgressFragmentDialog
    /**
     * Tags the picker launch so onActivityResult can tell its result apart. Results with any other
     * code are only passed to super.
     */
    private val REQUEST_CODE_CONTACTS = 100

    /**
     * Reached only when the create stream itself errors. A reply that arrives but reports failure
     * is handled in successCreateAccount, which shows the server's message instead of this fixed
     * connection text.
     */
    private fun errorCreateAccount(e: Throwable) {
        progress.dismiss()
        App.logEvent("Create_Common_Account", EventData("Result", "Fail"), EventData("Error", getString(R.string.internet_connection_error)))

        Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show()
    }

    private fun initUI() {
        // Must exist before any click, because both request paths call show and every callback
        // calls dismiss.
        progress = CustomProgressFragmentDialog(this, false)
        nameInput = findViewById(R.id.activity_create_common_account_name)
        descriptionInput = findViewById(R.id.activity_create_common_account_description)
        amountFromOne = findViewById(R.id.activity_create_common_account_initial_amount)
        findViewById<View>(R.id.activity_create_common_account_invite_btn).setOnClickListener { onInviteClick(it) }
    }

    private fun inviteContacts(phoneNumbers: Array<String>) {
        progress.show()

        App.logEvent("Invite_To_Common_Account", EventData("People", phoneNumbers.size))
        // The invite subscription joins the create subscription in the same disposables
        // collection, and its results are delivered on the main thread like the create results.
        disposables.add(
            App.getWalletAPI(this).addContactsToCommonAccount(
                newCommonAccount?.textCode, CommonAccountNumbers(
                    phoneNumbers.toList()
                )
            )
                .compose(ObserveOnMainThread())
                .subscribeBy(onNext = { onInviteSuccess(it) }, onError = { onInviteError(it) })
        )
    }

    private fun onInviteClick(v: View) {
        if (validForm()) {
            progress.show()

            // validForm has already parsed this text, so parseInt cannot throw here. For example,
            // "250" sends 250 and a blank field sends 0.
            val amount = if (amountFromOne.text.isNotBlank()) Integer.parseInt(amountFromOne.text) else 0

            disposables.add(
                App.getWalletAPI(this).createCommonAccount(
                    CommonAccountCreate(
                        nameInput.text.toString(), descriptionInput.text.toString(),
                        amount
                    )
                )
                    .compose(ObserveOnMainThread())
                    .subscribeBy(onNext = { successCreateAccount(it) }, onError = { errorCreateAccount(it) })
            )
        }
    }

    /**
     * A failed invite still opens the admin page with the account from creation, because the
     * account already exists even though nobody was invited.
     */
    private fun onInviteError(e: Throwable) {
        progress.dismiss()
        Toast.makeText(this, R.string.cannot_invite_people, Toast.LENGTH_SHORT).show()
        openCommonAccountPage(newCommonAccount)
    }

    private fun onInviteSuccess(response: Response<ResponseModel<CommonAccount>>) {
        progress.dismiss()

        // When HTTP or server status fails, the account stored at creation is kept and opened
        // unchanged.
        if (response.isSuccessful && response.body()?.status == ServerStatus.SUCCESS) {
            newCommonAccount = response.body()?.data
        }

        openCommonAccountPage(newCommonAccount)
    }

    private fun openCommonAccountPage(account: CommonAccount?) {
        // Finishing before the start removes the form from the back stack, so pressing back on the
        // admin page does not reopen it.
        finish()
        val intent = Intent(this@CreateCommonAccountActivity, CommonAccountAdminActivity::class.java)
        intent.putExtra("common_account", account)
        startActivity(intent)
    }

    private fun successCreateAccount(response: Response<ResponseModel<CommonAccount>>) {
        progress.dismiss()

        if (response.isSuccessful && response.body()?.status == ServerStatus.SUCCESS) {
            App.logEvent("Create_Common_Account", EventData("Result", "Success"))
            newCommonAccount = response.body()?.data
            val intent = Intent(this, SelectContactActivity::class.java)
            intent.putExtra("multiple_contacts", true)
            startActivityForResult(intent, REQUEST_CODE_CONTACTS)
        } else {
            App.logEvent("Create_Common_Account", EventData("Result", "Fail"), EventData("Error", response.body()?.message ?: ""))

            Toast.makeText(this, response.body()?.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Checks run in order: name, then description, then the optional amount. The first failure
     * shows its toast and stops. An amount such as "12.5" or "abc" is rejected, while "-5" parses
     * and passes.
     */
    private fun validForm(): Boolean {
        if (nameInput.text.isBlank()) {
            Toast.makeText(this, getString(R.string.please_fill_field_s, getString(R.string.name2)), Toast.LENGTH_SHORT).show()
            return false
        }

        if (descriptionInput.text.isBlank()) {
            Toast.makeText(
                this,
                getString(R.string.please_fill_field_s, getString(R.string.description)),
                Toast.LENGTH_SHORT
            ).show()
            return false
        }

        if (!amountFromOne.text.isBlank()) {
            try {
                Integer.parseInt(amountFromOne.text)
            } catch (e: NumberFormatException) {
                Toast.makeText(this, getString(R.string.enter_whole_number), Toast.LENGTH_SHORT).show()
                return false
            }

        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CONTACTS) {
            // A cancelled picker does nothing further, so the screen stays open even though the
            // account was already created.
            if (resultCode == Activity.RESULT_OK) {
                // Strip a leading plus and keep only 12-digit numbers starting with 996
                val selectedPhoneNumbers = data?.getStringArrayExtra("selected_contact_numbers")
                if (selectedPhoneNumbers != null && selectedPhoneNumbers.isNotEmpty()) {
                    // "+996555123456" becomes "996555123456", which starts with 996 and has 12
                    // characters, so it is kept. "0555123456" is dropped. If nothing survives, a
                    // toast is shown and no invite is sent.
                    val fixPlus = selectedPhoneNumbers.map { if (it.startsWith("+")) it.substring(1) else it }
                    val validNumbers = fixPlus.filter { it.startsWith("996") && it.length == 12 }
                    if (validNumbers.isNotEmpty())
                        inviteContacts(validNumbers.toTypedArray())
                    else
                        Toast.makeText(
                            this,
                            R.string.unknown_format_of_phone_numbers,
                            Toast.LENGTH_SHORT
                        ).show()
                } else {
                    // An empty or missing selection skips the invite and goes straight to the
                    // admin page.
                    openCommonAccountPage(newCommonAccount)
                }
            }
            return
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.acitivity_create_common_account)
        setTitle(R.string.new_account)
        initUI()

        // Attaching Slidr lets the user close this screen with a swipe gesture.
        Slidr.attach(this)
    }
}
