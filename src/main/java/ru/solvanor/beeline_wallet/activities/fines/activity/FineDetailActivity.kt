/*
 * Shows the fine detail layout as a plain content view, with no toolbar base class, binding or
 * view model.
 */
package ru.solvanor.beeline_wallet.activities.fines.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ru.solvanor.beeline_wallet.R

class FineDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fine_detail)
    }

}
