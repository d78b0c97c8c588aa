package kg.balance.online_bank.common

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import java.util.Locale
import kg.balance.online_bank.cache.OnlineBankCacheHelper

/**
 * Base of the module's screens: shows each screen in the language and theme (default or night) the
 * user chose in the wallet.
 */
abstract class BaseConfigActivity : AppCompatActivity() {

  override fun attachBaseContext(newBase: Context) {
    val config = Configuration(newBase.resources.configuration)
    config.setLocale(Locale(OnlineBankCacheHelper.getSelectedLanguage(newBase)))
    super.attachBaseContext(newBase.createConfigurationContext(config))
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    delegate.localNightMode = if (OnlineBankCacheHelper.isNightThemeEnabled(this))
      AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
    super.onCreate(savedInstanceState)
  }
}
