package ru.solvanor.beeline_wallet.activities

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import ru.solvanor.beeline_wallet.entities.CacheHelper
import java.util.Locale

/**
 * Base of the app's activities: shows each screen in the language the user chose (ru, ky or en).
 */
abstract class TranslatableActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        val config = Configuration(newBase.resources.configuration)
        config.setLocale(Locale(CacheHelper.getSelectedLanguage(newBase)))
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }
}
