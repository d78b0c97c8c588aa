/*
 * Draws map markers for two kinds of point lists on a GoogleMap and shows the GPS and permission
 * dialogs a map screen needs. Both marker methods scale a drawable once into a shared 94 by 124
 * pixel icon through imageScaler, then add one marker per list item. The dialog methods hand
 * control back to the calling activity in one of two ways: they start a settings screen for a
 * result under the caller's request code, or they run the caller's onCancel callback. The only
 * shared state is isGpsEnabled, which checkGpsState overwrites on every call.
 */
package ru.solvanor.beeline_wallet.utils

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.balanceMaps.BalanceMapPoint
import ru.solvanor.beeline_wallet.entities.googleMaps.GoogleMapPoint

object MapsHelper {

    /**
     * Written by each checkGpsState call and read only there, so it holds the provider state from
     * the latest check.
     */
    private var isGpsEnabled = false

    /**
     * Scales the drawable to a fixed 94 by 124 pixels whatever its own size, without filtering, so
     * edges stay hard. The resource must load as a BitmapDrawable, or the cast throws
     * ClassCastException.
     */
    private fun imageScaler(@DrawableRes bitmap: Int, resources: Resources): Bitmap {
        val bitmapDraw = resources.getDrawable(bitmap) as BitmapDrawable
        return Bitmap.createScaledBitmap(bitmapDraw.bitmap, 94, 124, false)

    }

    /**
     * Opens this app's page in system settings, where its permissions can be changed; when the
     * user returns, the activity's onActivityResult receives code.
     */
    internal fun openApplicationDetail(activity: Activity, code: Int) {

        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivityForResult(intent, code)
    }

    /**
     * One descriptor is built before the loop and shared by every marker, and a null icon falls
     * back to ic_map_pin. When map is null the loop still runs but adds nothing; an empty list
     * adds nothing.
     */
    fun addBalanceMarkers(
        markersList: List<BalanceMapPoint>,
        map: GoogleMap?,
        icon: Int?,
        resources: Resources
    ) {
        val descriptor: BitmapDescriptor = if (icon != null) {
            BitmapDescriptorFactory.fromBitmap(
                imageScaler(
                    icon,
                    resources
                )
            )
        } else {
            BitmapDescriptorFactory.fromBitmap(
                imageScaler(
                    R.drawable.ic_map_pin,
                    resources
                )
            )
        }

        // Each point becomes a fixed marker whose info window shows the title, with the content as
        // snippet.
        markersList.forEach {
            map?.addMarker(
                MarkerOptions()
                    .position(
                        LatLng(
                            it.location.latitude,
                            it.location.longitude
                        )
                    )
                    .title(it.title)
                    .snippet(it.content)
                    .draggable(false)
                    .icon(descriptor)
            )
        }
    }

    /**
     * Works like addBalanceMarkers, but always uses the default pin and fills the info window from
     * each result's name and formatted address.
     */
    fun addGoogleMarkers(
        markersList: List<GoogleMapPoint>,
        map: GoogleMap?,
        resources: Resources
    ) {

        val descriptor = BitmapDescriptorFactory.fromBitmap(
            imageScaler(
                R.drawable.ic_map_pin,
                resources
            )
        )

        // Each marker is placed at the result's location.
        markersList.forEach {
            map?.addMarker(
                MarkerOptions()
                    .position(
                        LatLng(
                            it.geometry.location.latitude,
                            it.geometry.location.longitude
                        )
                    )
                    .title(it.name)
                    .snippet(it.formatted_address)
                    .draggable(false)
                    .icon(descriptor)
            )
        }
    }

    /**
     * Does nothing when the GPS provider is on, and onCancel then never runs.
     */
    fun checkGpsState(
        locationManager: LocationManager,
        resources: Resources,
        activity: Activity,
        requestCode: Int,
        onCancel: () -> Unit
    ) {
        isGpsEnabled = locationManager
            .isProviderEnabled(LocationManager.GPS_PROVIDER)
        // The dialog cannot be closed by back press or an outside touch, so the user must pick one
        // of the two buttons.
        if (!isGpsEnabled) {
            // Create a new Alert and display to the user
            val alertDialog: AlertDialog = AlertDialog.Builder(activity)
                .setTitle(resources.getString(R.string.please_enable_gps))
                .setMessage(resources.getString(R.string.map_requires_gps))
                .setCancelable(false)
                .setPositiveButton(
                    resources.getString(R.string.open_settings),
                    DialogInterface.OnClickListener { di: DialogInterface, action: Int ->
                        di.cancel()
                        // Started for a result, so the caller's onActivityResult gets requestCode
                        // when the user comes back from location settings.
                        activity.startActivityForResult(
                            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode
                        )
                    }
                )
                .setNegativeButton(
                    resources.getString(R.string.ok),
                    DialogInterface.OnClickListener { d: DialogInterface, action: Int -> onCancel() }
                ).create()
            alertDialog.show()
        }

    }

    /**
     * Divides by 1000 and rounds to the nearest whole number, with halves going up: 1499 gives
     * "1", 1500 gives "2" and 499 gives "0".
     */
    fun getHumanReadableDistance(number: Int): String {
        return Math.round(number / 1000.0).toString()
    }

    fun showNoPermissionsAlert(
        resources: Resources,
        activity: Activity,
        requestCode: Int,
        onCancel: () -> Unit
    ) {
        // Title and message are read through activity, while button labels come from resources; as
        // in checkGpsState, the dialog is not cancelable.
        val alert = AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.map_need_permission))
            .setMessage(activity.getString(R.string.grant_gps_permission))
            .setCancelable(false)
            .setPositiveButton(
                resources.getString(R.string.open_settings),
                DialogInterface.OnClickListener { d: DialogInterface, action: Int ->
                    d.cancel()
                    // Goes through openApplicationDetail, so the outcome arrives in
                    // onActivityResult under requestCode and not through onCancel.
                    openApplicationDetail(activity, requestCode)
                }
            )
            .setNegativeButton(
                resources.getString(R.string.ok),
                DialogInterface.OnClickListener { d: DialogInterface, action: Int ->
                    d.cancel()
                    onCancel()
                }
            ).create()
        alert.show()
    }
}
