/*
 * Base activity that turns the layout's toolbar into the support action bar as soon as a layout is
 * set, shows a back arrow picked from the constructor's colour, and makes that arrow act as back.
 * setContentView fills the lateinit toolbar fields, so it must run before the title setters or
 * showToolbar and hideToolbar. If the layout lacks the toolbar, the error is printed and the title
 * setters fall back to the activity's own title.
 */
package ru.solvanor.beeline_wallet.activities

import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.enums.DayNightColor

abstract class ToolbarActivity(val backColor: DayNightColor = DayNightColor.DEFAULT) : DisposableActivity() {
    private lateinit var toolbar: Toolbar
    private lateinit var toolbarTitle: TextView

    private fun initToolbar() {
        toolbar = findViewById(R.id.toolbar)
        // Blanks the Toolbar's built-in title, because the visible title text goes to the
        // titleToolbar TextView.
        toolbar.title = ""
        toolbarTitle = findViewById(R.id.titleToolbar)

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // ALWAYS_WHITE gives ic_back_white, for example, while DEFAULT and any value not listed
        // get ic_back_v4.
        when (backColor) {
            DayNightColor.INVERTED -> supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back_inverse)
            DayNightColor.ALWAYS_BLACK-> supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back_black)
            DayNightColor.ALWAYS_WHITE -> supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back_white)
            else -> supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back_v4)
        }
    }

    fun hideToolbar() {
        toolbar.visibility = View.GONE
    }

    /**
     * Only the home arrow is handled here; returning false for other items leaves them to
     * subclasses, which call this as their fallback.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        } else {
            return false
        }
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // If findViewById finds no toolbar, the non-null assignment throws, the error is printed,
        // and toolbarTitle stays uninitialized.
        try {
            initToolbar()
        } catch (e: Exception) {
            System.err.println("Toolbar cannot be initialized! Please add toolbar in your layout file!")
            e.printStackTrace()
        }
    }

    /**
     * Reading an uninitialized toolbarTitle throws, so the catch falls back to the activity's own
     * title.
     */
    fun setTitle(title: String) {
        try {
            toolbarTitle.text = title
        } catch (e: Exception) {
            super.setTitle(title)
        }
    }

    fun showToolbar() {
        toolbar.visibility = View.VISIBLE
    }

    override fun setTitle(title: Int) {
        try {
            toolbarTitle.setText(title)
        } catch (e: Exception) {
            super.setTitle(title)
        }
    }
}
