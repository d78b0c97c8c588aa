/*
 * Shows or hides a clickable identification banner and picks its title and subtitle from the
 * user's identification status. init must run first: updateInfo writes to the lateinit views that
 * init looks up, and would throw otherwise. Clicks on the whole container go to the listener.
 */
package ru.solvanor.beeline_wallet.activities.main.blocks.identication

import android.view.View
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.user.IdentificationStatus
import ru.solvanor.beeline_wallet.entities.user.UserInfo

class IdentificationStatusBlock(
    val listener: IdentificationStatusBlockListener
) {

    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    private lateinit var container: View

    fun init(view: View) {
        container = view.findViewById(R.id.new_main_page_fragment_ident_block)
        title = view.findViewById(R.id.identificationStatusTitle)
        subtitle = view.findViewById(R.id.identificationStatusSubtitle)
        container.setOnClickListener {
            listener.onIdentStatusClick()
        }
    }

    fun updateInfo(userInfo: UserInfo?) {
        // A null user and a fully identified user both hide the banner; the text is then left as
        // it was.
        if (userInfo == null || userInfo.identStatus == IdentificationStatus.IDENTIFIED) {
            container.visibility = View.GONE
        } else {
            container.visibility = View.VISIBLE
            if (userInfo.identStatus == IdentificationStatus.IDENTIFIED_ONLINE) {
                title.setText(R.string.identification)
                // Only the online-identified case gets a different subtitle; the other three
                // branches share one.
                subtitle.setText(R.string.offline_identification_for_full_features)
            } else if (userInfo.identStatus == IdentificationStatus.AWAITING_VERIFICATION) {
                title.setText(R.string.awaiting_verification)
                subtitle.setText(R.string.pass_online_identification_and_increase_your_abilities)
            } else if (userInfo.identStatus == IdentificationStatus.AWAITING_APPROVAL) {
                title.setText(R.string.approval)
                subtitle.setText(R.string.pass_online_identification_and_increase_your_abilities)
            } else {
                // Every other status falls through here, so any status not named above shows the
                // online identification prompt.
                title.setText(R.string.online_identification)
                subtitle.setText(R.string.pass_online_identification_and_increase_your_abilities)
            }
        }
    }
}
