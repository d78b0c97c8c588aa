/*
 * Shows the user's own QR fragment under a custom toolbar. The visible title is written into a
 * separate text view in the toolbar rather than into the toolbar's own title. The screen closes
 * either through the close button or through the swipe gesture that Slidr attaches.
 */
package ru.solvanor.beeline_wallet.activities.qr

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.r0adkll.slidr.Slidr
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.TranslatableActivity
import ru.solvanor.beeline_wallet.tabfragments.qr_code.MyQRFragment

class MyQRActivity: TranslatableActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_qr_activity)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setTitle("")
        setSupportActionBar(toolbar)
        Slidr.attach(this)
        findViewById<ImageView>(R.id.close_button).setOnClickListener{finish()}

        // The toolbar's own title was cleared above, so this text view is the only title shown.
        findViewById<TextView>(R.id.titleToolbar).setText(R.string.my_qr)

        if (savedInstanceState == null) {
            val fragment = MyQRFragment.getInstance()
            supportFragmentManager.beginTransaction().add(R.id.activity_qr_scan_frame, fragment).commit()
        }

    }
}
