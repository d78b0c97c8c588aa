/*
 * Explains the identification levels on two swiped pages, showing limits for the UMAI and DOS
 * balance servers, plus one button. The button either starts online identification or sends the
 * user to an office. onCreate sets the layout and edge-swipe closing, then calls initUI. initUI
 * reads the cached user info for the active payment method's server and treats pending statuses as
 * NOT_IDENTIFIED. That one status then drives the page adapter, the button's click action and the
 * button's visibility.
 */
package ru.solvanor.beeline_wallet.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import me.relex.circleindicator.CircleIndicator
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.identification.IdentificationRequestActivity
import ru.solvanor.beeline_wallet.dialogs.accountselector.BalanceServer
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.user.IdentificationStatus
import ru.solvanor.beeline_wallet.fragments.identification.IdentificationLimitsFragment
import ru.solvanor.beeline_wallet.utils.DialogUtils

class InformationIdentificationActivity : ToolbarActivity() {

	lateinit var viewPager: ViewPager
	lateinit var identifyBtn: Button

	private fun initUI() {
		viewPager = findViewById(R.id.activity_information_identification_view_pager)
		val paymentMethod = CacheHelper.getActivePaymentMethod(this)
		val userInfo = CacheHelper.getUserInfo(this, paymentMethod.type.server)
		// Declared var so the pending-status check below can replace it; the adapter, click
		// listener and when block all read the value after that replacement.
		var status = userInfo.identStatus
		// Pending requests are shown as not identified
		if (status == IdentificationStatus.AWAITING_VERIFICATION ||
				status == IdentificationStatus.AWAITING_APPROVAL) {
			status = IdentificationStatus.NOT_IDENTIFIED
		}

		// Both limit pages receive the replaced status, so a user with a pending request sees
		// NOT_IDENTIFIED limits.
		val adapter = IdentificationPagesAdapter(supportFragmentManager, status)
		viewPager.adapter = adapter

		val indicator: CircleIndicator = findViewById(R.id.activity_information_identification_indicator)
		indicator.setViewPager(viewPager)

		identifyBtn = findViewById(R.id.identifyBtn)
		identifyBtn.setOnClickListener {
			// The when block below hides the button for every status except NOT_IDENTIFIED and
			// IDENTIFIED_ONLINE, so in practice the else branch runs only for IDENTIFIED_ONLINE
			// and shows the office dialog.
			if (status == IdentificationStatus.NOT_IDENTIFIED) {
                App.logEvent("Online_Identification_Click")
				openIdentificationActivity()
			} else {
                App.logEvent("Offline_Identification_Click")
				DialogUtils.showAlertDialog(this,
						getString(R.string.identification),
						getString(R.string.for_increase_limits_go_to_beeline_office))
			}
		}

		when (status) {
			IdentificationStatus.NOT_IDENTIFIED -> {
				identifyBtn.visibility = View.VISIBLE
				identifyBtn.setText(R.string.pass_online_identification)
			}
			IdentificationStatus.IDENTIFIED_ONLINE -> {
				identifyBtn.visibility = View.VISIBLE
				identifyBtn.setText(R.string.increasing_limis)
			}
			else -> {
				identifyBtn.visibility = View.GONE
			}
		}
	}

	private fun openIdentificationActivity() {
		val i = Intent(this, IdentificationRequestActivity::class.java)
		i.putExtra("identification", true)
		startActivity(i)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_information_identification)
		// edge(true) makes only a swipe starting at the screen edge close the activity.
		Slidr.attach(this, SlidrConfig.Builder().edge(true).build())
		initUI()
	}

	/**
	 * Every menu item, not only the toolbar home button, acts as back and is reported as handled.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		onBackPressed()
		return true
	}


	/**
	 * Each page gets its own IdentificationLimitsFragment with the shared status and a
	 * page-specific server; FragmentPagerAdapter calls getItem only when it has no fragment yet
	 * for that position.
	 */
	class IdentificationPagesAdapter(fm: FragmentManager, val identStatus: IdentificationStatus) : FragmentPagerAdapter(fm) {

		override fun getItem(position: Int): Fragment {
			val bundle = Bundle()
			bundle.putSerializable("status", identStatus)
			// Position 0 gets UMAI and any other position gets DOS; since getCount is fixed at 2,
			// that is page 1.
			if (position == 0) {
				bundle.putSerializable("server", BalanceServer.UMAI)
			} else {
				bundle.putSerializable("server", BalanceServer.DOS)
			}
			val fragment = IdentificationLimitsFragment()
			fragment.arguments = bundle
			return fragment
		}

		override fun getCount(): Int {
			return 2
		}
	}
}
