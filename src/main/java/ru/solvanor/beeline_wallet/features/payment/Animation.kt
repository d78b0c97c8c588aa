/*
 * Loads a bitmap from an activity's assets by path and returns null when the asset can't be opened
 * or decoded. The stream is closed in every case, and errors on close are ignored.
 */
package ru.solvanor.beeline_wallet.features.payment

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.IOException
import java.io.InputStream

class Animation {

    fun getBitmapFromAssets(
        mainActivity: Activity,
        filepath: String
    ): Bitmap? {
        val assets = mainActivity.assets
        var `is`: InputStream? = null
        var result: Bitmap? = null
        try {
            `is` = assets.open(filepath)
            result = BitmapFactory.decodeStream(`is`)
        } catch (e: IOException) {
        } finally {
            try {
                `is`?.close()
            } catch (e: IOException) {
            }
        }
        return result
    }
}
