/*
 * Entry screen of the online bank module. onCreate initialises OnlineBank, caches the token and
 * phone number passed in the intent, then wires views and view-model observers. Each onResume asks
 * the view model to reload the client. The client observer switches between a signed-in block
 * showing the name and an anonymous block, saving received data into ClientPrefs. Both blocks open
 * the profile screen and the loan button opens the companies list. A connection error shows a
 * toast and closes the screen.
 */
package kg.balance.online_bank.pages.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import kg.balance.online_bank.OnlineBank
import kg.balance.online_bank.R
import kg.balance.online_bank.cache.OnlineBankCacheHelper
import kg.balance.online_bank.common.ToolbarActivity
import kg.balance.online_bank.models.ClientData
import kg.balance.online_bank.pages.client.ClientInfoActivity
import kg.balance.online_bank.pages.client.ClientPrefs
import kg.balance.online_bank.pages.companies.CompaniesListActivity

class OnlineBankActivity : ToolbarActivity() {

    private lateinit var prefs: ClientPrefs

    private val vm: OnlineBankActivityVM by viewModels()

    private lateinit var getLoanBtn: View
    private lateinit var anonymousBlock: View
    private lateinit var userBlock: View
    private lateinit var clientName: TextView
    private lateinit var progress: View

    private fun initUI() {
        getLoanBtn = findViewById(R.id.getLoanButton)
        anonymousBlock = findViewById(R.id.anonymousBlock)
        userBlock = findViewById(R.id.userBlock)
        clientName = findViewById(R.id.clientName)
        progress = findViewById(R.id.progress)

        getLoanBtn.setOnClickListener {
            openCompaniesList()
        }

        anonymousBlock.setOnClickListener {
            openUserInfo()
        }

        userBlock.setOnClickListener {
            openUserInfo()
        }
    }

    private fun initVM() {
        // The loan button gets no visibility change until the first client result arrives; any
        // result, even null, makes it visible.
        vm.client.observe(this) { data: ClientData? ->
            getLoanBtn.visibility = View.VISIBLE

            if (data != null) {
                userBlock.visibility = View.VISIBLE
                anonymousBlock.visibility = View.GONE

                clientName.text = data.fullName()
                // Sections are invalidated against the new data before that data is saved, and
                // only then is the saved flag set.
                prefs.invalidateSections(data)
                prefs.saveClientData(data)
                prefs.setDataSaved()
            } else {
                userBlock.visibility = View.GONE
                anonymousBlock.visibility = View.VISIBLE
            }
        }

        vm.loading.observe(this) {
            progress.visibility = if (it) View.VISIBLE else View.GONE
        }

        vm.connectionError.observe(this) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun openCompaniesList() {
        OnlineBank.logger.logEvent("OB_Open_Companies_List")
        startActivity(Intent(this, CompaniesListActivity::class.java))
    }

    private fun openUserInfo() {
        OnlineBank.logger.logEvent("OB_Open_Profile")
        prefs.notDos()
        startActivity(Intent(this, ClientInfoActivity::class.java))
    }

    //region ON CREATE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_bank)

        // OnlineBank initialization
        OnlineBank.initialize(this)
        // Both extras are read from the launching intent, and the token is cached under the key
        // onlineBank_token.
        val token: String = intent.getStringExtra("AUTH_TOKEN")
        OnlineBankCacheHelper.setToken(token, "onlineBank_token", applicationContext)
        val phoneNumber: String = intent.getStringExtra("PHONE_NUMBER")
        OnlineBankCacheHelper.phoneNumber = phoneNumber


        // prefs must exist before initVM registers the client observer, because that observer
        // writes to it.
        prefs = ClientPrefs(this)

        initUI()
        // initUI has to run first, since the observers registered here write to the views it looks
        // up.
        initVM()
    }
    //endregion

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the client block after returning from any screen,
        // such as the profile opened from here.
        vm.loadClientInfo()
    }
}
