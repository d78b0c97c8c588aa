/*
 * Shows a list of map points, ordered by distance from the user when a location is supplied, and
 * hands the tapped point back to the caller as the activity result. onCreate inflates the layout
 * and calls initUI. initUI reads the extras and chooses between balance points and Google points
 * by mapType. It computes distances and sorts when it can, then binds an adapter whose click
 * handler sets the result and finishes. Distances come from the spherical law of cosines.
 */
package ru.solvanor.beeline_wallet.activities.maps

import android.app.Activity
import android.location.Location
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.r0adkll.slidr.Slidr
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.adapters.BalanceMapPointAdapter
import ru.solvanor.beeline_wallet.adapters.GoogleMapPointAdapter
import ru.solvanor.beeline_wallet.entities.balanceMaps.BalanceMapPoint
import ru.solvanor.beeline_wallet.entities.googleMaps.GoogleMapPoint
import ru.solvanor.beeline_wallet.enums.MapTypes
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin

class MapPointsListActivity : ToolbarActivity() {

    private fun initUI() {

        // When the activity has no extras at all, mapType is null, which never equals the
        // ElcartCashOut type, so the balance-point branch is taken.
        val mapType = intent?.extras?.getInt("mapType")
        val userLocation: Location? = intent?.getParcelableExtra("userLocation")
        val title = intent?.getStringExtra("title") ?: getString(R.string.title_activity_maps)

        findViewById<TextView>(R.id.header).text = title
        findViewById<RecyclerView>(R.id.pointsList).layoutManager = LinearLayoutManager(this)

        if (mapType != MapTypes.ElcartCashOut.type) {

            // map includes points from other maps like CheckPrint
            val balanceMapPointsList = intent?.getSerializableExtra("BalanceMapPointList") as List<BalanceMapPoint>
            val adapter = BalanceMapPointAdapter()

            var sortedBalanceMapPointsList: List<BalanceMapPoint> = balanceMapPointsList

            // Without a location the list keeps the order it arrived in, and the points' distance
            // fields are left as they were.
            if (userLocation != null) {
                sortedBalanceMapPointsList = startCalculateBalanceDistance(balanceMapPointsList, LatLng(userLocation.latitude, userLocation.longitude))
            }

            adapter.recyclerView = findViewById(R.id.pointsList)
            adapter.listener = object: OnAdapterItemClickListener<BalanceMapPoint> {
                override fun onAdapterItemClick(item: BalanceMapPoint) {
                    // The launching intent itself is reused as the result, so the caller gets back
                    // its original extras plus the tapped point and the map type.
                    intent.putExtra("ClickedPoint", item)
                    intent.putExtra("mapType", mapType)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
            adapter.items = sortedBalanceMapPointsList
            adapter.notifyItemsChanged()
            findViewById<RecyclerView>(R.id.pointsList).adapter = adapter

        } else {
            val googleMapPointsList = intent?.getSerializableExtra("GoogleMapPointList") as List<GoogleMapPoint>
            val adapter = GoogleMapPointAdapter()

            var sortedGoogleMapPointList: List<GoogleMapPoint> = googleMapPointsList

            if (userLocation != null) {
                sortedGoogleMapPointList = startCalculateGoogleDistance(googleMapPointsList, LatLng(userLocation.latitude, userLocation.longitude))
            }

            adapter.recyclerView = findViewById(R.id.pointsList)
            adapter.listener = object : OnAdapterItemClickListener<GoogleMapPoint> {
                override fun onAdapterItemClick(item: GoogleMapPoint) {
                    intent.putExtra("ClickedPoint", item)
                    intent.putExtra("mapType", mapType)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
            adapter.items = sortedGoogleMapPointList
            adapter.notifyItemsChanged()
            findViewById<RecyclerView>(R.id.pointsList).adapter = adapter
        }
    }

    /**
     * Writes each point's distance in whole meters onto the point objects themselves, so the input
     * list is changed too. It then returns a new list ordered nearest first, and sortedBy is
     * stable, so equal distances keep input order.
     */
    private fun startCalculateBalanceDistance(pointsList: List<BalanceMapPoint>, userLocation: LatLng) : List<BalanceMapPoint> {
        for (point in pointsList) {
            point.distance = Math.round(greatCircleInMeters(userLocation, LatLng(point.location.latitude, point.location.longitude))).toInt()
        }
        return pointsList.sortedBy { it.distance }
    }

    private fun startCalculateGoogleDistance(pointsList: List<GoogleMapPoint>, userLocation: LatLng) : List<GoogleMapPoint> {
        // Each Google point is measured to its location.
        for (point in pointsList) {
            point.distance = Math.round(greatCircleInMeters(userLocation, LatLng(point.geometry.location.latitude, point.geometry.location.longitude))).toInt()
        }
        return pointsList.sortedBy { it.distance }
    }

    // Spherical law of cosines with the mean Earth radius in kilometers
    fun greatCircleInKilometers(lat1: Double, long1: Double, lat2: Double, long2: Double): Double {
        val dLat1InRad = lat1 * (Math.PI / 180)
        val dLong1InRad = long1 * (Math.PI / 180)
        val dLat2InRad = lat2 * (Math.PI / 180)
        val dLong2InRad = long2 * (Math.PI / 180)
        // For example, from (0, 0) to (0, 1) the argument reduces to cos(1°), acos gives about
        // 0.017453 rad, and times 6371.01 that is about 111.195 km.
        return acos(sin(dLat1InRad) * sin(dLat2InRad) + cos(dLat1InRad) * cos(dLat2InRad) * cos(dLong2InRad - dLong1InRad)) * 6371.01
    }

    /**
     * Scales the kilometer result by 1000, and callers round it, so the example above becomes
     * 111195 meters.
     */
    fun greatCircleInMeters(latLng1: LatLng, latLng2: LatLng): Double {
        return greatCircleInKilometers(latLng1.latitude, latLng1.longitude, latLng2.latitude, latLng2.longitude) * 1000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_points_list)
        initUI()
        // Attached after the content view is set, this lets the user swipe the screen away.
        Slidr.attach(this)
    }

}
