/*
 * Shows the moderation result of a refused registration. The Moderation parcel from the intent
 * goes to the view model, and each flag that moderation raised becomes a list item. An item's
 * position in the list also serves as the request code for the screen that redoes it. A RESULT_OK
 * from that screen marks the item as updated. Submit and cancel go to listeners, and the view
 * model's events go to RegistrationStatusObserver.
 */
package kg.onoi.smart_sdk.ui.moderation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ViewModelActivity
import app.moderation.ModerationClickListener
import app.moderation.ModerationStartAction
import app.moderation.ModerationSubmitClickListener
import app.moderation.ModerationViewModel
import app.moderation.RegistrationStatusObserver
import app.moderation.adapter.ModerationAdapter
import app.moderation.adapter.ModerationItemCallback
import app.util.showConfirmDialog
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.CustomToolbar
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.Moderation
import kg.onoi.smart_sdk.models.ModerationItem
import kg.onoi.smart_sdk.models.PhotoType
import kg.onoi.smart_sdk.ui.face_detection.RegistrationFaceDetectionActivity
import kg.onoi.smart_sdk.ui.passport_info.PassportInfoActivity
import kg.onoi.smart_sdk.ui.photos.PassportBackPhotoActivity
import kg.onoi.smart_sdk.ui.photos.PassportFrontPhotoActivity
import kg.onoi.smart_sdk.ui.photos.SelfieWithPassportPhotoActivity
import org.parceler.Parcels

/**
 * A refused registration: lists what moderation asks to redo; each item opens its screen, and the
 * registration is then sent again, or cancelled.
 */
class ModerationActivity : ViewModelActivity<ModerationViewModel>(
    R.layout.activity_moderation, ModerationViewModel::class
), ModerationItemCallback {

    /**
     * Created with this activity as its ModerationItemCallback, so item taps come back to
     * onItemSelected.
     */
    private val adapter = ModerationAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<CustomToolbar>(R.id.cv_toolbar).setupTitleRes(this, R.string.moderation_toolbar)
        // Unwrapped with Parceler from EXTRA_MODERATION. It may be null, which the safe calls
        // below handle.
        val moderation = Parcels.unwrap<Moderation>(intent.getParcelableExtra<Parcelable>(EXTRA_MODERATION))
        viewModel.moderation = moderation
        findViewById<TextView>(R.id.tv_comment).text = moderation?.moderationResult?.comment
        // Items keep this fixed order, and only flags set to true appear. For example,
        // passportBack and userData set to true give two items: the back photo, then the passport
        // data. With no moderation result the list is empty.
        adapter.items = moderation?.moderationResult?.let { result ->
            listOfNotNull(
                ModerationItem(R.string.step_user_photo, PhotoType.USER_PHOTO).takeIf { result.userPhoto },
                ModerationItem(R.string.step_passport_front, PhotoType.PASSPORT_FRONT).takeIf { result.passportFront },
                ModerationItem(R.string.step_passport_back, PhotoType.PASSPORT_BACK).takeIf { result.passportBack },
                ModerationItem(R.string.step_photo_with_passport, PhotoType.SELFIE_W_PASSPORT).takeIf { result.userPhotoWithPassport },
                ModerationItem(R.string.step_passport_data).takeIf { result.userData }
            )
        } ?: emptyList()
        with(findViewById<RecyclerView>(R.id.rv_items)) {
            layoutManager = LinearLayoutManager(this@ModerationActivity)
            adapter = this@ModerationActivity.adapter
        }
        findViewById<Button>(R.id.btn_submit).setOnClickListener(ModerationSubmitClickListener(this))
        findViewById<Button>(R.id.btn_cancel).setOnClickListener(ModerationClickListener(this))
        viewModel.events.observe(this, RegistrationStatusObserver<Event>(this))
    }

    /** Opens the screen that redoes item; its result marks the item done. */
    override fun onItemSelected(item: ModerationItem) {
        // An item without a photo type is the passport-data item, which opens
        // PassportInfoActivity.
        val target = when (item.type) {
            null -> PassportInfoActivity::class
            PhotoType.USER_PHOTO -> RegistrationFaceDetectionActivity::class
            PhotoType.PASSPORT_FRONT -> PassportFrontPhotoActivity::class
            PhotoType.PASSPORT_BACK -> PassportBackPhotoActivity::class
            PhotoType.SELFIE_W_PASSPORT -> SelfieWithPassportPhotoActivity::class
        }
        val intent = intentFor(target)
        // Photo screens learn which photo to take from the enum name; the passport-data screen
        // gets no extra.
        item.type?.let { intent.putExtra(PassportFrontPhotoActivity.EXTRA_PHOTO_TYPE, it.name) }
        // The request code is the item's index, so the second item uses 1, and onActivityResult
        // maps it back to that item.
        startActivityForResult(intent, adapter.items.indexOf(item))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The index check ignores request codes that do not belong to a list item.
        if (resultCode == Activity.RESULT_OK && requestCode in adapter.items.indices) {
            // Only RESULT_OK marks the item; a cancelled screen leaves the item as it was.
            adapter.items[requestCode].isSuccessUpdated = true
            adapter.notifyItemChanged(requestCode)
        }
    }

    companion object {
        const val EXTRA_MODERATION = "MODERATION"

        /** Cancelling the registration asks first. */
        @JvmStatic
        fun handleButtonClick(activity: ModerationActivity) {
            // Only the yes button runs ModerationStartAction; no leaves the registration as it is.
            activity.showConfirmDialog(
                message = activity.getString(R.string.cancel_registration_question),
                positiveButton = activity.getString(R.string.yes),
                negativeButton = activity.getString(R.string.no),
                positiveHandler = ModerationStartAction(activity)
            )
        }
    }
}
