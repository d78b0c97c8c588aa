package kg.onoi.smart_sdk.ui.close

import android.os.Bundle
import app.common.ViewModelActivity
import app.session.AuthSession
import app.session.LogoutObserver
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.utils.SdkHelper

/**
 * Closes the current session on the server, then tells the host (logout callback) and goes away.
 */
class CloseSessionActivity : ViewModelActivity<AuthSession>(
    R.layout.activity_close_session, AuthSession::class
) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.events.observe(this, LogoutObserver<Event>(this))
        val sessionId = SdkHelper.sessionId
        viewModel.launchSafely {
            viewModel.closeSession(sessionId)
            SdkHelper.sessionId = ""
        }
    }
}
