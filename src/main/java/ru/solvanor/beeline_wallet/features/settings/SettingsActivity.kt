/*
 * Builds the settings screen as account, security and info groups of setting items that a
 * SettingsAdapter shows in a RecyclerView, then completes them with data that SettingsActivityRepo
 * delivers later through LiveData. Each observer changes a group or item in place and then asks
 * the adapter to redraw. Item callbacks open other screens, send logout or restart broadcasts, or
 * write a base64 PDF to a file and pass it to other apps through a FileProvider URI.
 */
package ru.solvanor.beeline_wallet.features.settings

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.r0adkll.slidr.Slidr

import kg.balance.commons.logger.EventData

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.AboutBalanceActivity
import ru.solvanor.beeline_wallet.activities.InformationIdentificationActivity
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.activities.WebViewActivity
import ru.solvanor.beeline_wallet.activities.pin.PinChangeActivity
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.Offer
import ru.solvanor.beeline_wallet.features.sessions.ActiveSessionsActivity
import ru.solvanor.beeline_wallet.features.settings.bg.ChangeBackgroundActivity
import ru.solvanor.beeline_wallet.features.settings.items.SettingItem
import ru.solvanor.beeline_wallet.features.settings.items.SettingItemCheckbox
import ru.solvanor.beeline_wallet.features.settings.items.SettingItemChoice
import ru.solvanor.beeline_wallet.features.settings.items.SettingItemPdfApplication
import ru.solvanor.beeline_wallet.features.settings.items.SettingItemText
import ru.solvanor.beeline_wallet.features.settings.items.SettingItemUserInfo
import ru.solvanor.beeline_wallet.features.settings.items.SettingsGroup
import ru.solvanor.beeline_wallet.entities.Locality
import ru.solvanor.beeline_wallet.utils.DialogUtils
import ru.solvanor.beeline_wallet.utils.FileUtils
import ru.solvanor.beeline_wallet.views.toast

class SettingsActivity : ToolbarActivity() {
  private lateinit var progress: CustomProgressFragmentDialog
  private lateinit var recyclerView: RecyclerView

  private lateinit var settingsAdapter: SettingsAdapter
  private lateinit var infoGroup: SettingsGroup
  private lateinit var accountGroup: SettingsGroup

  private lateinit var localitySetting: SettingItemChoice
  private lateinit var darkThemeSetting: SettingItemCheckbox

  private lateinit var repo: SettingsActivityRepo

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.settings_activity)
    Slidr.attach(this)

    // The order matters: initUI creates the adapter and progress dialog that initSettings uses,
    // and initRepo must come last because its observers write into infoGroup, accountGroup,
    // localitySetting and darkThemeSetting.
    initUI()
    initSettings()
    initRepo()
  }

  private fun initRepo() {
    repo = SettingsActivityRepo(disposables, this)
    // The value counts requests still in flight, so the dialog stays up while it is above zero.
    // For example, 2 shows the dialog and 0 dismisses it.
    repo.activeCalls.observe(this, Observer<Int> {
      if (it > 0) progress.show()
      else progress.dismiss()
    })
    repo.offers.observe(this, Observer {
      if ((repo.activeCalls.value ?: 0) <= 0) progress.dismiss()
      // Offers are appended after the fixed version and about items, and each one opens its own
      // page.
      for (offer in it) infoGroup.items.add(SettingItem(offer.name).doOnClick { showOffer(offer) })
      settingsAdapter.notifyItemsChanged()
    })
    repo.locality.observe(this, Observer {
      // The pair holds the available choices first and the currently selected locality second.
      localitySetting.choices = it.first
      localitySetting.value = it.second
      settingsAdapter.notifyItemsChanged()
    })
    repo.userInfoSetting.observe(this, Observer {
      // Index 0 puts the user card at the top of the account group, above the locality choice.
      accountGroup.items.add(0, makeUserInfoItem(it.fullName, it.isIdent))
      settingsAdapter.notifyItemsChanged()
    })
    repo.darkThemeEnabled.observe(this, Observer {
      darkThemeSetting.value = it
      settingsAdapter.notifyItemsChanged()
    })
    repo.pdfApplication.observe(this, Observer {
      if (it != null) {
        // Index 1 places the PDF item just below whatever sits at index 0, which is the user card
        // when that has already arrived. A null value adds nothing.
        accountGroup.items.add(1, makePdfApplicationItem(it))
        settingsAdapter.notifyItemsChanged()
      }
    })
  }

  private fun initSettings() {
    accountGroup = SettingsGroup(getString(R.string.account))
    localitySetting = SettingItemChoice(getString(R.string.your_locality), listOf(), null)
      .doOnChange {
        // The new choice arrives untyped and is cast to Locality. The repo field is only assigned
        // in initRepo, so it must be set before any change is delivered.
        repo.updateLocality(this, it as Locality)
        App.logEvent("Set_Locality", EventData("Name", it.toString()))
      }
    accountGroup.items.add(localitySetting)
    accountGroup.items.add(SettingItem(getString(R.string.change_main_background)).doOnClick {
      startActivity(Intent(this, ChangeBackgroundActivity::class.java))
    })
    darkThemeSetting = SettingItemCheckbox(getString(R.string.dark_theme)).doOnChange { onThemeChanged(it) }
    accountGroup.items.add(darkThemeSetting)
    accountGroup.items.add(SettingItem(getString(R.string.logout)).doOnClick {
      sendLogout()
    })

    val securityGroup = SettingsGroup(getString(R.string.secutiry))
    securityGroup.items.add(SettingItem(getString(R.string.change_pin_code)).doOnClick {
      startActivity(Intent(this, PinChangeActivity::class.java))
    })
    securityGroup.items.add(SettingItem(getString(R.string.active_sessions)).doOnClick {
      startActivity(Intent(this, ActiveSessionsActivity::class.java))
    })

    infoGroup = SettingsGroup(getString(R.string.info))
    infoGroup.items.add(SettingItemText(getString(R.string.version_of_app), getString(R.string.app_version)))
    infoGroup.items.add(SettingItem(getString(R.string.about_app)).doOnClick {
      startActivity(Intent(this, AboutBalanceActivity::class.java))
    })

    settingsAdapter.settingGroups = listOf(accountGroup, securityGroup, infoGroup)
    settingsAdapter.notifyItemsChanged()
  }

  private fun initUI() {
    progress = CustomProgressFragmentDialog(this)
    settingsAdapter = SettingsAdapter(this)
    recyclerView = findViewById(R.id.settingsRecyclerView)
    recyclerView.adapter = settingsAdapter
  }

  private fun makePdfApplicationItem(base64: String): SettingItem {
    return SettingItemPdfApplication(base64).doOnShare { sharePdf(it) }.doOnView { viewPdf(it) }
  }

  private fun makeUserInfoItem(fullName: String, isIdent: Boolean): SettingItem {
    // When no registration number is stored, an empty string is shown instead.
    return SettingItemUserInfo(fullName, isIdent, GlobalContext.numberPhoneRegistration ?: "")
      .doOnClick { startActivity(Intent(this, InformationIdentificationActivity::class.java)) }
      .disableSeparators()
  }

  private fun onThemeChanged(darkThemeEnabled: Boolean) {
    // The same string is both logged and saved as the current theme.
    val theme = if (darkThemeEnabled) "theme:night" else "theme:light"
    App.logEvent("Theme_Changed", EventData("Theme", theme))
    CacheHelper.saveCurrentTheme(this, theme)
    // The restart runs 200 ms after the theme is saved, on the looper of the calling thread.
    Handler().postDelayed({ restartApp() }, 200)
  }

  private fun restartApp() {
    // The activity sends the restart event and then closes itself.
    sendBroadcast(Intent("balance.kg.force_restart_event"))
    finish()
  }

  private fun sendLogout() {
    // The dialog and button arguments are ignored, and any callback from the dialog logs out and
    // closes the screen.
    DialogUtils.openQuitDialog(this) { dialog, which ->
      sendBroadcast(Intent("balance.kg.logout_event"))
      finish()
    }
  }

  private fun sharePdf(base64: String) {
    // The base64 content is written to a file first, because only a file can be exposed through
    // the FileProvider URI.
    val file = FileUtils.base64ToPdf(this, base64)
    // The read-grant flag lets the receiving app open the content URI. The authority string must
    // match the provider declared for the app.
    val share = Intent(Intent.ACTION_SEND).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "ru.solvanor.beeline_wallet.provider", file))
    share.type = "application/pdf"
    startActivity(Intent.createChooser(share, getString(R.string.identification)))
  }

  internal fun showOffer(offer: Offer) {
    // A value starting with "http" also covers "https" and is used unchanged. Any other value is
    // treated as a relative path, so "promo/1" becomes the base address followed by "/promo/1".
    val url = if (offer.offerUrl.startsWith("http")) offer.offerUrl else "https://offers.example/${offer.offerUrl}"
    WebViewActivity.openWith(this, url, offer.name)
  }

  private fun viewPdf(base64: String) {
    val file = FileUtils.base64ToPdf(this, base64)
    val intent = Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    intent.setDataAndType(FileProvider.getUriForFile(this, "ru.solvanor.beeline_wallet.provider", file), "application/pdf")
    // resolveActivity returns null when no installed app can view PDFs, and in that case a toast
    // is shown instead of starting the intent.
    if (intent.resolveActivity(packageManager) != null) startActivity(intent)
    else toast(this, R.string.unable_to_open_pdf)
  }

}
