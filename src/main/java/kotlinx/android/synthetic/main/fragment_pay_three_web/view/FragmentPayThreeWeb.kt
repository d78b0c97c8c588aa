// Stands in for the kotlin-android-extensions synthetic accessors of layout fragment_pay_three_web.
package kotlinx.android.synthetic.main.fragment_pay_three_web.view

import android.view.View
import android.webkit.WebView
import ru.solvanor.beeline_wallet.R

val View.webView: WebView
    get() = findViewById(R.id.webView)
