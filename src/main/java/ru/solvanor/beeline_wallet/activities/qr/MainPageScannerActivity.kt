/*
 * Puts a scanner fragment into a frame of the activity layout and passes the activity's permission
 * results on to that same fragment.
 */
package ru.solvanor.beeline_wallet.activities.qr

import android.os.Bundle
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.TranslatableActivity
import ru.solvanor.beeline_wallet.tabfragments.qr_code.MainPageScannerFragment

class MainPageScannerActivity : TranslatableActivity() {

    private lateinit var scannerFragment: MainPageScannerFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qr_scan_activity)
        // Kept in a field so onRequestPermissionsResult can reach the instance that was added;
        // this lateinit field is set once onCreate has run.
        scannerFragment = supportFragmentManager.findFragmentById(R.id.activity_qr_scan_frame) as? MainPageScannerFragment
            ?: MainPageScannerFragment.getInstance().also {
                supportFragmentManager.beginTransaction()
                    .add(R.id.activity_qr_scan_frame, it).commit()
            }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        scannerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
