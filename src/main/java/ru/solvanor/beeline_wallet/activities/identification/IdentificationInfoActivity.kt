/*
 * Explains what identification is and why it is needed, under a toolbar title; back closes it.
 */
package ru.solvanor.beeline_wallet.activities.identification

import android.os.Bundle
import com.r0adkll.slidr.Slidr
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity

class IdentificationInfoActivity : ToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identification_info)
        Slidr.attach(this)

        setTitle(R.string.identification)
    }
}
