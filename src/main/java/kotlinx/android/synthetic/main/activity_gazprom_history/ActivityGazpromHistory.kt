// Stands in for the kotlin-android-extensions synthetic accessors of layout activity_gazprom_history.
package kotlinx.android.synthetic.main.activity_gazprom_history

import android.app.Activity
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import ru.solvanor.beeline_wallet.R

/**
 * Same name and receiver as backButton in activity_search, so one file can't import both without
 * an alias.
 */
val Activity.backButton: ImageView
    get() = findViewById(R.id.backButton)

val Activity.tabsLayout: TabLayout
    get() = findViewById(R.id.tabsLayout)

/**
 * A fresh findViewById runs on each read.
 */
val Activity.viewPager: ViewPager
    get() = findViewById(R.id.viewPager)
