/*
 * Lets the user pick one or several phone numbers from the device contacts and returns them to the
 * caller as the activity result. Contacts are read only after READ_CONTACTS is granted through
 * PermissionRequester, whose callbacks land in onGrant, onDeny or onShouldShowRequestRationale.
 * After the grant, filterContacts loads and filters the list. searchContacts then re-runs the
 * filter whenever the search box text changes. In multiple-selection mode the OK button returns
 * the adapter's selected numbers, and otherwise the adapter's single-pick callback returns one
 * number at once.
 */
package ru.solvanor.beeline_wallet.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText

import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.tamir7.contacts.Contact
import com.github.tamir7.contacts.Contacts

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ContactsAdapter
import ru.solvanor.beeline_wallet.listeners.DialogListener
import ru.solvanor.beeline_wallet.listeners.PermissionRequesterListener
import ru.solvanor.beeline_wallet.listeners.SelectContactListener
import ru.solvanor.beeline_wallet.utils.DialogUtils
import ru.solvanor.beeline_wallet.utils.KeyboardUtil
import ru.solvanor.beeline_wallet.utils.PermissionRequester

class SelectContactActivity :
    TranslatableActivity(),
    SelectContactListener,
    PermissionRequesterListener {

    private val contactsAdapter = ContactsAdapter(this)
    /**
     * Set once the rationale dialog has been shown, so a later denial finishes the screen without
     * a second dialog.
     */
    private var rationaleShown = false
    /**
     * Cache of contacts that have a phone number, queried on the first filter and reused for every
     * keyword; if it is still empty, the next filter queries again.
     */
    private var contacts = listOf<Contact>()
    /**
     * Last search text applied; searchContacts compares the box against it so that it filters only
     * on change.
     */
    private var keyword = ""
    private lateinit var toolbar: Toolbar
    private lateinit var searchBox: EditText
    private lateinit var emptyText: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var okButtonHolder: View
    private var multipleSelection = false
    /**
     * Its result arrives through onRequestPermissionsResult, which hands it back to this
     * requester.
     */
    private val contactsPermissionRequester = PermissionRequester(this, Manifest.permission.READ_CONTACTS)
    private val searchHandler = Handler()
    private val searchRunnable = Runnable { searchContacts() }

    /**
     * Matches the trimmed keyword anywhere in the display name, ignoring case, so " ann " matches
     * "Joanna"; a blank keyword shows every contact.
     */
    private fun filterContacts(keyword: String) {
        var filteredContacts = listOf<Contact>()
        try {
            if (contacts.isEmpty()) {
                contacts = Contacts.getQuery().hasPhoneNumber().find()
            }
            filteredContacts = if (keyword.isNotBlank()) {
                contacts.filter { it.displayName.contains(keyword.trim(), true) }
            } else {
                contacts
            }
        } catch (e: Exception) {
            // ignore
        } finally {
            // Runs even when the query throws, leaving the list empty and the empty-state view
            // shown.
            emptyText.isVisible = filteredContacts.isEmpty()
            recyclerView.isVisible = !filteredContacts.isEmpty()
            contactsAdapter.setContacts(filteredContacts)
            contactsAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Must run after initUI, because it touches okButtonHolder, which initUI assigns.
     */
    private fun initParams() {
        intent.also {
            multipleSelection = it.getBooleanExtra(KEY_MULTIPLE_SELECTION, false)
            contactsAdapter.multipleSelection = multipleSelection
            okButtonHolder.isVisible = multipleSelection
        }
    }

    private fun initUI() {
        toolbar = findViewById(R.id.dialog_select_contact_toolbar)
        setSupportActionBar(toolbar)
        findViewById<View>(R.id.dialog_select_contact_back).setOnClickListener { onBackPressed() }
        // The lambda reads searchBox only when clicked, so assigning it two lines later is enough.
        findViewById<View>(R.id.dialog_select_contact_clear).setOnClickListener { searchBox.setText("") }
        findViewById<View>(R.id.dialog_select_contact_ok_button).setOnClickListener { onOkClicked() }
        searchBox = findViewById(R.id.dialog_select_contact_search)
        emptyText = findViewById(R.id.dialog_select_contact_empty_contacts)
        okButtonHolder = findViewById(R.id.dialog_select_contact_ok_button_holder)
        recyclerView = findViewById<RecyclerView>(R.id.dialog_select_contact_recycler_view)
            .apply {
                layoutManager = LinearLayoutManager(this@SelectContactActivity)
                adapter = this@SelectContactActivity.contactsAdapter
            }
    }

    private fun onOkClicked() {
        // Every selected number is normalised by fixKgNumber and returned as a String array under
        // KEY_CONTACT_NUMBERS.
        val intent = Intent()
        intent.putExtra(KEY_CONTACT_NUMBERS, contactsAdapter
            .selectedNumbers
            .map { fixKgNumber(it) }
            .toTypedArray())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Checks the search box every 500 ms by re-posting itself, and filters only when the text
     * differs from keyword.
     */
    private fun searchContacts() {
        if (keyword != searchBox.text.toString()) {
            keyword = searchBox.text.toString()
            filterContacts(keyword)
        }
        searchHandler.postDelayed(searchRunnable, 500)
    }

    /**
     * Example: "0555123456" has 10 characters and a leading zero, so it becomes "+996555123456";
     * any other length or first digit is returned unchanged.
     */
    private fun fixKgNumber(number: String) =
        if (number.length == 10 && number[0] == '0') {
            "+996${number.substring(1)}" // fix numbers from Kyrgyzstan country code
        } else {
            number
        }

    /**
     * Single-pick path: returns one normalised number under KEY_CONTACT_NUMBER.
     */
    override fun onContactNumberSelected(number: String) {
        Intent()
            .putExtra(KEY_CONTACT_NUMBER, fixKgNumber(number))
            .also { setResult(Activity.RESULT_OK, it) }
        finish()
        KeyboardUtil.hideKeyboard(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acitivity_select_contact)
        initUI()
        initParams()
    }

    /**
     * Before any rationale, the user sees an explanation and the screen cancels on its button;
     * after a rationale, it cancels at once.
     */
    override fun onDeny(permission: String?) {
        if (!rationaleShown) {
            DialogUtils.showAlertDialog(
                this, getString(R.string.contacts),
                getString(R.string.you_denied_using_contacts),
                object : DialogListener {
                    override fun onButtonClick() {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                }
            )
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onGrant(permission: String?) {
        // Fills the list right away, then starts the polling loop that follows the search box.
        filterContacts(keyword)
        searchHandler.removeCallbacks(searchRunnable)
        searchHandler.postDelayed(searchRunnable, 500)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        contactsPermissionRequester.onResult(requestCode, permissions, grantResults)
    }

    /**
     * The dialog's button repeats the permission request, so the outcome comes back through
     * onGrant or onDeny.
     */
    override fun onShouldShowRequestRationale(permission: String?) {
        rationaleShown = true
        DialogUtils.showAlertDialog(
            this, getString(R.string.contacts),
            getString(R.string.we_need_read_contacts_permission),
            object : DialogListener {
                override fun onButtonClick() {
                    contactsPermissionRequester.request(this@SelectContactActivity)
                }
            }
        )
    }

    override fun onStart() {
        super.onStart()
        // Requests the permission every time the activity starts.
        contactsPermissionRequester.request(this)
    }

    override fun onStop() {
        searchHandler.removeCallbacks(searchRunnable)
        super.onStop()
    }

}
