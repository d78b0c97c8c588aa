/*
 * Inflates the custom_toolbar layout and makes its Toolbar the support action bar of an
 * AppCompatActivity. The caller runs setupTitle or setupTitleRes once the view exists. The title
 * goes into the title TextView, the up arrow is shown, and navigation clicks run the given
 * callback through NavigationClickListener.
 */
package kg.onoi.smart_sdk.custom_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.click.ActivityHostCallback
import app.ui.click.ActivityHostInvoker
import kg.onoi.smart_sdk.R

class CustomToolbar(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.custom_toolbar, this, true)
    }

    /**
     * Resolves the string resource, then delegates to setupTitle; when no callback is given, this
     * method's own default is the one passed on.
     */
    fun setupTitleRes(
        activity: AppCompatActivity,
        @StringRes titleRes: Int,
        onBackClick: () -> Unit = ActivityHostInvoker(activity)
    ) {
        setupTitle(activity, context.getString(titleRes), onBackClick)
    }

    fun setupTitle(
        activity: AppCompatActivity, title: String? = null,
        onBackClick: () -> Unit = ActivityHostCallback(activity)
    ){
        val titleView = findViewById<TextView>(R.id.tv_toolbar_title)
        titleView.text = title

        activity.setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val supportActionBar = activity.supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowHomeEnabled(true)
            supportActionBar.setDisplayHomeAsUpEnabled(true)
        }

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(NavigationClickListener(onBackClick))
    }
}
