/*
 * Shows a registration session's moderation state and reports each final outcome through
 * SdkHelper.checkStatusCallback. start saves the session id and callback in SdkHelper before
 * launching. onCreate then shows stage 1 of 3 with no close button and starts PollTickerLoop on
 * the view model's scope. StatusEventObserver watches the view model's events. The companion's
 * show functions each rewrite the shared status text, progress bar and action button. Success
 * replaces the screen with SuccessRegistrationActivity. Refusal offers ModerationActivity with the
 * moderation wrapped by Parceler. Not found offers only Close.
 */
package kg.onoi.smart_sdk.ui.registration_complete

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import app.common.ViewModelActivity
import app.registration.status.PollTickerLoop
import app.registration.status.RegistrationStatusViewModel
import app.registration.status.StatusEventObserver
import app.util.setViewVisibility
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.CustomToolbar
import kg.onoi.smart_sdk.models.Moderation
import kg.onoi.smart_sdk.models.ModerationStatus
import kg.onoi.smart_sdk.ui.moderation.ModerationActivity
import kg.onoi.smart_sdk.ui.success_registration.SuccessRegistrationActivity
import kg.onoi.smart_sdk.utils.SdkHelper
import org.parceler.Parcels

/**
 * Follows a registration through moderation (the view model polls every 10 seconds) and shows
 * where it stands: waiting, accepted, refused with the reason, or not found.
 */
class RegistrationStatusActivity : ViewModelActivity<RegistrationStatusViewModel>(
    R.layout.activity_registration_status, RegistrationStatusViewModel::class
) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<CustomToolbar>(R.id.cv_toolbar).setupTitleRes(this, R.string.registration_status_toolbar)
        viewModel.events.observe(this, StatusEventObserver(this))
        // The state shown before any poll answers: first stage, no way to close.
        showWaiting(this, false, 1)
        PollTickerLoop(viewModel.scope, viewModel)
    }

    companion object {
        /** Stages of the progress bar: sent, under review, decided. */
        private const val STAGES = 3

        /** Opens the status of sessionId; callback gets the final status. */
        fun start(
            context: Context,
            sessionId: String = SdkHelper.sessionId,
            callback: (ModerationStatus) -> Unit = SdkHelper.checkStatusCallback
        ) {
            // The defaults reuse what SdkHelper already holds, so start(context) reopens the
            // current session with the current callback.
            SdkHelper.sessionId = sessionId
            // Written before launching, because the show functions read the callback from
            // SdkHelper, not from the intent.
            SdkHelper.checkStatusCallback = callback
            context.startActivity(Intent(context, RegistrationStatusActivity::class.java))
        }

        /** Still under review: the bar shows stage of STAGES; closable offers a Close button. */
        fun showWaiting(activity: RegistrationStatusActivity, closable: Boolean, stage: Int) {
            activity.findViewById<TextView>(R.id.tv_status).setText(R.string.registration_waiting)
            with(activity.findViewById<ProgressBar>(R.id.pb_status)) {
                // With max 3, stage 1 fills a third of the bar. ProgressBar clamps progress to
                // 0..max.
                max = STAGES
                progress = stage
            }
            with(activity.findViewById<Button>(R.id.btn_action)) {
                // btn_action is shared by every state, so each show function sets its own
                // visibility, text and listener.
                setViewVisibility(closable)
                setText(R.string.close)
                setOnClickListener { activity.closeScreen() }
            }
        }

        fun showSuccess(activity: RegistrationStatusActivity) {
            // The host is told before the screen is replaced.
            SdkHelper.checkStatusCallback.invoke(ModerationStatus.SUCCESS)
            activity.startActivity(activity.intentFor(SuccessRegistrationActivity::class))
            activity.finish()
        }

        /** Refused: the reason, and a button to fix what moderation asks for. */
        fun showRefused(activity: RegistrationStatusActivity, moderation: Moderation) {
            SdkHelper.checkStatusCallback.invoke(ModerationStatus.REFUSED)
            // If moderationResult or its comment is null, the refusal text is shown with an empty
            // reason.
            activity.findViewById<TextView>(R.id.tv_status).text =
                activity.getString(R.string.registration_refused, moderation.moderationResult?.comment ?: "")
            // Full bar, because a decision has been made.
            activity.findViewById<ProgressBar>(R.id.pb_status).progress = STAGES
            with(activity.findViewById<Button>(R.id.btn_action)) {
                setViewVisibility(true)
                setText(R.string.fix_registration)
                setOnClickListener {
                    // The moderation goes along as a Parceler-wrapped Parcelable under
                    // EXTRA_MODERATION.
                    activity.startActivity(
                        activity.intentFor(ModerationActivity::class)
                            .putExtra(ModerationActivity.EXTRA_MODERATION, Parcels.wrap(moderation))
                    )
                    activity.finish()
                }
            }
        }

        fun showError(activity: RegistrationStatusActivity) {
            // The progress bar is left at whatever stage it last showed.
            SdkHelper.checkStatusCallback.invoke(ModerationStatus.NOT_FOUND)
            activity.findViewById<TextView>(R.id.tv_status).setText(R.string.registration_not_found)
            with(activity.findViewById<Button>(R.id.btn_action)) {
                setViewVisibility(true)
                setText(R.string.close)
                setOnClickListener { activity.closeScreen() }
            }
        }
    }
}
