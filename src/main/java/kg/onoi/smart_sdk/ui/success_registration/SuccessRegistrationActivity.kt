package kg.onoi.smart_sdk.ui.success_registration

import android.os.Bundle
import android.widget.Button
import app.common.BaseActivity
import app.success.ConfirmClickListener
import kg.onoi.smart_sdk.R

/**
 * Moderation accepted the registration; OK closes the SDK and reports CONFIRMED to the host.
 */
class SuccessRegistrationActivity : BaseActivity(R.layout.activity_success_registration) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        findViewById<Button>(R.id.btn_next).setOnClickListener(ConfirmClickListener(this))
    }
}
