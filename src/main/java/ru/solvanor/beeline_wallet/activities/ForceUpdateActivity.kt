package ru.solvanor.beeline_wallet.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import ru.solvanor.beeline_wallet.R

/**
 * Shown when the server says this version may no longer be used: the only way on is the update.
 */
class ForceUpdateActivity : TranslatableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_force_update)
        findViewById<View>(R.id.force_update_button).setOnClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                // No application can open the store link on this device.
            }
        }
    }
}
