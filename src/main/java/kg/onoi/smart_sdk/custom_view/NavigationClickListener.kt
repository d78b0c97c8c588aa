/*
 * Adapts a no-argument Kotlin callback to View.OnClickListener, ignoring which view was clicked.
 */
package kg.onoi.smart_sdk.custom_view

import android.view.View

class NavigationClickListener(private val onBackClick: () -> Unit) : View.OnClickListener {

    override fun onClick(view: View?) {
        onBackClick.invoke()
    }
}
