// Stands in for the kotlin-android-extensions synthetic accessors of layout activity_bpc.
package kotlinx.android.synthetic.main.activity_bpc

import android.app.Activity
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.solvanor.beeline_wallet.R

/**
 * Each read repeats findViewById on the activity's current content view, with no caching.
 */
val Activity.swipeToRefresh: SwipeRefreshLayout
    get() = findViewById(R.id.swipeToRefresh)

val Activity.webView: WebView
    get() = findViewById(R.id.webView)

/**
 * Same receiver and name as progress in activity_ob_client_info; one file can import only one of
 * them without an alias.
 */
val Activity.progress: ProgressBar
    get() = findViewById(R.id.progress)
