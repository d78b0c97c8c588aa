/*
 * Shows the identification rules and conditions under a toolbar title, and closes when the read
 * button is pressed.
 */
package ru.solvanor.beeline_wallet.activities.identification

import android.os.Bundle
import android.view.View
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity

class IdentificationRulesActivity : ToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identification_rules)

        setTitle(R.string.rules_and_conditions)


        // Pressing it only finishes the screen; no result or state is recorded.
        findViewById<View>(R.id.readButton).setOnClickListener {
            finish()
        }
    }
}
