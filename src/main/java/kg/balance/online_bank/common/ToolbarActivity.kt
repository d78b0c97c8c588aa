/*
 * Sets up the toolbar whenever a layout is set, so any layout with the toolbar and title views
 * gets an action bar with a back arrow, and pressing that arrow acts as back. Titles go to the
 * custom title view, or to the platform title if the toolbar was never set up.
 */
package kg.balance.online_bank.common

import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import kg.balance.online_bank.R

abstract class ToolbarActivity : BaseConfigActivity() {

  private lateinit var toolbar: Toolbar
  private lateinit var toolbarTitle: TextView

  private fun initToolbar() {
    toolbar = findViewById(R.id.toolbar)
    // Blanks the built-in title so only the custom title view shows text.
    toolbar.title = ""
    toolbarTitle = findViewById(R.id.titleToolbar)
    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setHomeAsUpIndicator( R.drawable.ic_back_v4)
  }

  fun hideToolbar() {
    toolbar.visibility = View.GONE
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      onBackPressed()
      return true
    }
    return false
  }

  override fun setContentView(@LayoutRes layoutResID: Int) {
    super.setContentView(layoutResID)
    try {
      initToolbar()
    } catch (e: Exception) {
      System.err.println("Toolbar cannot be initialized! Please add toolbar in your layout file!")
      e.printStackTrace()
    }
  }

  override fun setTitle(@StringRes title: Int) {
    try {
      toolbarTitle.setText(title)
    } catch (e: Exception) {
      super.setTitle(title)
    }
  }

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

}
