/*
 * Turns a common account code into the right screen. onStart takes "common_account_code", fetches
 * the account details, and on success opens the admin screen when the account's phoneToPay matches
 * the registered phone number, or the info screen otherwise, passing the account under
 * "common_account". Only a progress layout is shown in the meantime. In every outcome, whether
 * routed, rejected, failed or missing a code, the activity finishes itself.
 */
package ru.solvanor.beeline_wallet.activities.fundraising

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import io.reactivex.rxkotlin.subscribeBy
import retrofit2.Response
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccount

class CommonAccountLoaderActivity : ToolbarActivity() {

    /**
     * Network and parsing failures are all reported to the user as an invalid link.
     */
    private fun onAccountLoadError(e: Throwable) {
        Toast.makeText(this, R.string.invalid_link, Toast.LENGTH_SHORT).show()
        finish()
    }

    private fun onAccountLoadSuccess(response: Response<ResponseModel<CommonAccount>>) {
        // Both HTTP success and a SUCCESS server status are needed. An HTTP 200 with any other
        // status falls to the invalid_link branch.
        if(response.isSuccessful && response.body()?.status == ServerStatus.SUCCESS){
            App.logEvent("Open_Common_Account_Link")
            val account = response.body()?.data!!

            if(account.phoneToPay == GlobalContext.numberPhoneRegistration) {
                val intent = Intent(this, CommonAccountAdminActivity::class.java)
                intent.putExtra("common_account", account)
                startActivity(intent)
            }else{
                val intent = Intent(this, CommonAccountInfoActivity::class.java)
                intent.putExtra("common_account", account)
                startActivity(intent)
            }

            // Finishing after routing means Back from the opened screen skips this progress
            // screen.
            finish()
        }else{
            Toast.makeText(this, R.string.invalid_link, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_progress_bar)
        setTitle(R.string.common_account)
    }

    override fun onStart() {
        super.onStart()

        // Runs in onStart, so if the user returns before the activity has finished, the lookup is
        // sent again.
        val code = intent.getStringExtra("common_account_code")
        if(code != null){
            val observable = App.getWalletAPI(this).getCommonAccountDetails(code)
                    .compose(ObserveOnMainThread())

            disposables.add(observable.subscribeBy(
                    onError = { onAccountLoadError(it) },
                    onNext = { onAccountLoadSuccess(it) }
            ))
        }else{
            finish()
        }
    }

}
