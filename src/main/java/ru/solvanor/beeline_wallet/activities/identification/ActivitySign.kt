/*
 * Lets the user draw a signature on a DrawView, loading any saved signature first. When Ready is
 * pressed, it stores the drawn bitmap through IdentificationPrefs and returns RESULT_OK to the
 * caller. preferences is set before setContentView and initUI, so checkForExistingFile can read
 * it.
 */
package ru.solvanor.beeline_wallet.activities.identification

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.utils.prefs.IdentificationPrefs
import ru.solvanor.beeline_wallet.views.draw.DrawView
import ru.solvanor.beeline_wallet.views.toast

class ActivitySign : ToolbarActivity() {
    private lateinit var preferences: IdentificationPrefs

    private fun checkForExistingFile() {
        val bitmap = preferences.getSignatureBitmap(this)
        if (bitmap != null) {
            findViewById<DrawView>(R.id.drawView).setBitmap(bitmap)
        }
    }

    private fun initUI() {
        val title = getString(R.string.signature)
        setTitle(title)

        findViewById<Button>(R.id.btnReady).setOnClickListener {
            // The only check is that getLines() reports at least one stroke. With zero strokes,
            // the user is asked to sign and the screen stays open.
            if (findViewById<DrawView>(R.id.drawView).lines > 0) {
                save()

                setResult(Activity.RESULT_OK)
                finish()
            } else {
                toast(this, R.string.please_sign_in_the_field)
            }
        }
    }

    private fun save() {
        preferences.saveSignatureBitmap(this, findViewById<DrawView>(R.id.drawView).getBitmap())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        preferences = IdentificationPrefs(this)

        setContentView(R.layout.activity_sign)
        initUI()
        checkForExistingFile()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.clear_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The clear item wipes only the drawing view. The stored signature changes only when Ready
        // saves again.
        if (item.itemId == R.id.action_clear) {
            findViewById<DrawView>(R.id.drawView).clear()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
