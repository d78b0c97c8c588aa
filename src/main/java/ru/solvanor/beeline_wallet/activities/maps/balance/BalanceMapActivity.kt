/*
 * Shows balance map points on a Google Map and tracks the user's position once both location
 * permissions are granted. Points come from a BalanceMapViewModel built from the intent's mapType,
 * and its observer redraws the markers on every delivery. onCreate requests the map asynchronously
 * and subscribes to the points. onMapReady then styles and centers the map, runs the permission
 * flow, wires the list button and asks for a refresh. Location setup runs either straight away or
 * from onRequestPermissionsResult, and onActivityResult routes returns from the points list, GPS
 * settings and permission settings. mMap stays null until onMapReady, so earlier map calls are
 * skipped by safe calls.
 */
package ru.solvanor.beeline_wallet.activities.maps.balance

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import java.io.Serializable
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.activities.maps.MapPointsListActivity
import ru.solvanor.beeline_wallet.entities.balanceMaps.BalanceMapPoint
import ru.solvanor.beeline_wallet.listeners.OnLocationChanged
import ru.solvanor.beeline_wallet.utils.MapsHelper

class BalanceMapActivity : ToolbarActivity(), OnMapReadyCallback {

    private val ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
    private val ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION

    /**
     * Distinct request codes let onActivityResult tell which screen returned;
     * GPS_PERMISSION_REQUEST_CODE is matched only in onRequestPermissionsResult.
     */
    private val GPS_OPEN_PERMISSIONS_SETTINGS_CODE = 1
    private val GPS_PERMISSION_REQUEST_CODE = 3
    private val MAP_POINTS_LIST_ACTIVITY = 5
    private val GPS_SETTINGS_CODE = 6

    private lateinit var viewModel: BalanceMapViewModel
    private lateinit var locationManager: LocationManager
    private lateinit var myLocationButton: ImageView

    /**
     * Null until the first location fix; onLocationReady uses that null to center the camera once,
     * and it is passed, possibly still null, to the points list screen.
     */
    private var userLocation: Location? = null

    private var PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED

    /**
     * Filled only by checkPermissions during initUI and read by requestPermission; nothing else
     * refreshes them.
     */
    private var checkCoarseLocationResult = 0
    private var checkFineLocationResult = 0

    private var mapType: Int = 0
    /**
     * Bundle.getInt returns 0 for a missing key, so after getExtrasAndSet this is never null.
     */
    private var mapIcon: Int? = null

    /**
     * Stays empty until the first observed list, and the list button treats emptiness as not
     * loaded, so a loaded empty list also shows the toast.
     */
    private var mapList: List<BalanceMapPoint> = emptyList()

    private var mMap: GoogleMap? = null

    private var locationListener: OnLocationChanged? = null

    private fun centerMap() {
        mMap?.moveCamera(
            CameraUpdateFactory.newLatLngZoom( // Center map in Bishkek
                LatLng(42.875387, 74.616820),
                13f
            )
        )
    }

    private fun checkPermissions() {
        checkCoarseLocationResult = ContextCompat.checkSelfPermission(
            this,
            ACCESS_COARSE_LOCATION
        )
        checkFineLocationResult = ContextCompat.checkSelfPermission(
            this,
            ACCESS_FINE_LOCATION
        )
    }

    private fun getExtrasAndSet() {
        // Requires the launching intent to carry extras; each !! throws otherwise.
        if (intent!!.extras!!.getString("title") != null) { // if extras has title
            setTitle(intent!!.extras!!.getString("title")!!)
        } else {
            setTitle(R.string.title_activity_maps)
        }

        // A missing mapType reads as 0, and it must be set before onCreate builds the view model
        // factory.
        mapType = intent!!.extras!!.getInt("mapType") // Takes mapType for ViewModelFactory
        mapIcon = intent!!.extras!!.getInt("icon") // Takes icon for showing different icons on map
    }

    private fun initLocationListener() { // set listener to listen for location updates
        // One listener is shared by both providers, so whichever delivers a fix first triggers the
        // initial centering.
        locationListener?.let { locationManager.removeUpdates(it) }
        val onLocationChanged = OnLocationChanged { onLocationReady(it) }
        locationListener = onLocationChanged

        if (ContextCompat.checkSelfPermission(
                this,
                ACCESS_COARSE_LOCATION
            ) == PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                ACCESS_FINE_LOCATION
            ) == PERMISSION_GRANTED
        ) {
            // Updates every 5000 ms with a 0f minimum distance, so fixes arrive even when the user
            // does not move.
            locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                5000,
                0f,
                onLocationChanged
            )
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                5000,
                0f,
                onLocationChanged
            )
        }
    }

    private fun initMyLocation() {
        // Permissions are checked afresh here rather than through the cached results. With mMap
        // still null, neither the location layer nor the custom button listener is set.
        if (ContextCompat.checkSelfPermission(
                this,
                ACCESS_COARSE_LOCATION
            ) == PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                ACCESS_FINE_LOCATION
            ) == PERMISSION_GRANTED
        ) {
            mMap?.let {
                it.isMyLocationEnabled =
                    true // We use custom my location button on layout
                it.uiSettings.isMyLocationButtonEnabled = false //Because of it, we disable default
                myLocationButton.setOnClickListener { onMyLocationClick() }
            }
        }
    }

    private fun initShowListButton() {
        val showListButton = findViewById<ImageView>(R.id.fabLocationsList)
        showListButton.setOnClickListener {
            if (mapList.isEmpty()) { // If list not loaded yet
                Toast.makeText(
                    this,
                    getString(R.string.list_not_yet_loaded),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                val intent = Intent(this, MapPointsListActivity::class.java).apply {
                    putExtra("mapType", mapType)
                    // Qualified with this@BalanceMapActivity because inside apply the bare intent
                    // would be the new Intent being built.
                    putExtra("title", this@BalanceMapActivity.intent!!.getStringExtra("title"))
                    // The list is cast to Serializable to travel as an extra, and the screen's
                    // result returns to onActivityResult under MAP_POINTS_LIST_ACTIVITY.
                    putExtra("BalanceMapPointList", mapList as Serializable)
                    putExtra("userLocation", userLocation)
                }
                startActivityForResult(intent, MAP_POINTS_LIST_ACTIVITY)
            }
        }
    }

    private fun initUI() {
        // locationManager must exist before setUpLocation, which uses it for the GPS check and the
        // update requests.
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        getExtrasAndSet()
        checkPermissions()
    }

    private fun onLocationReady(location: Location) {
        if (userLocation == null) { // When we are turning geo view, we need to center map on our location
            mMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(location.latitude, location.longitude),
                    13f
                )
            )
        }
        // Later fixes only update this field, so the camera does not follow the user after the
        // first fix.
        userLocation = location
    }

    /**
     * Does nothing until a first fix has arrived.
     */
    private fun onMyLocationClick() {
        val userLoc = userLocation
        userLoc?.let { it ->
            mMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(it.latitude, it.longitude),
                    13f
                )
            )
        }
    }

    /**
     * Three outcomes: both already granted leads to location setup. No rationale for either shows
     * the system dialog, e.g. on first launch. Otherwise the alert is shown, and returning from it
     * re-enters this method through GPS_OPEN_PERMISSIONS_SETTINGS_CODE.
     */
    private fun requestPermission() {
        val permissionRationale1 =
            ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION)
        val permissionRationale2 =
            ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_COARSE_LOCATION)

        when {
            checkCoarseLocationResult == PERMISSION_GRANTED && checkFineLocationResult == PERMISSION_GRANTED -> setUpLocation()
            !permissionRationale2 && !permissionRationale1 -> ActivityCompat.requestPermissions(
                this,
                arrayOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION),
                GPS_PERMISSION_REQUEST_CODE
            )
            else -> MapsHelper.showNoPermissionsAlert(
                resources,
                this,
                GPS_OPEN_PERMISSIONS_SETTINGS_CODE
            ) { }
        }
    }

    private fun setUpLocation() {
        // The callback is empty and the calls below run right after it, so listeners are
        // registered whatever the GPS check decides.
        MapsHelper.checkGpsState(
            locationManager,
            resources,
            this,
            GPS_SETTINGS_CODE
        ) { }
        initMyLocation()
        initLocationListener()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            MAP_POINTS_LIST_ACTIVITY -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The non-null cast throws if data is null or the extra is missing. The zoom
                    // of 16f is closer than the 13f used elsewhere, to focus on a single point.
                    val pointClicked =
                        data?.getSerializableExtra("ClickedPoint") as BalanceMapPoint
                    val location = pointClicked.location
                    mMap?.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(location.latitude, location.longitude),
                            16f
                        )
                    )
                }
            }
            GPS_SETTINGS_CODE -> {
                // Re-checks GPS afterwards with the same request code, so a return from settings
                // comes back here again.
                initMyLocation() // Seems we have access to GPS, allow user use his own location now
                MapsHelper.checkGpsState(
                    locationManager,
                    resources,
                    this,
                    GPS_SETTINGS_CODE
                ) { }
            }
            GPS_OPEN_PERMISSIONS_SETTINGS_CODE -> {
                requestPermission()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)

        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)

        initUI()

        // mapType is already filled by initUI at this point, so the factory receives the intent's
        // value.
        viewModel = ViewModelProviders.of(// ViewModel keeps data across device rotation
            this, BalanceMapViewModelVMFactory(
                application,
                mapType,
                this
            )
        ).get(BalanceMapViewModel::class.java)

        val mapData = viewModel.mapPoints
        // mapPoints may be null, in which case nothing is observed. A null list is ignored and
        // leaves the progress bar visible, while each non-null list replaces all markers and
        // mapList.
        mapData?.observe(this, Observer<List<BalanceMapPoint>?> { list ->
            list?.let {
                mMap?.clear()
                val progressBar = findViewById<LinearLayout>(R.id.mapProgressBar)
                progressBar.visibility = View.GONE
                MapsHelper.addBalanceMarkers(
                    it,
                    mMap,
                    mapIcon,
                    resources
                ) // Set icon for marker icon
                mapList = it
            }
        })
        // A failed load hides the progress bar and says so, instead of spinning over an empty map.
        viewModel.mapPointsError.observe(this, Observer<Throwable> {
            findViewById<LinearLayout>(R.id.mapProgressBar).visibility = View.GONE
            Toast.makeText(this, R.string.intertnet_problem, Toast.LENGTH_LONG).show()
        })

        // Assigned here so initMyLocation, reached from onMapReady, can attach its click listener.
        myLocationButton = findViewById(R.id.findMyLocation)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes markers when the activity is destroyed.
        mMap?.clear()
        locationListener?.let { locationManager.removeUpdates(it) }
        locationListener = null
    }

    /**
     * Order matters: mMap must be set before requestPermission, since initMyLocation needs the
     * map. The points refresh runs last, so delivered lists find the map ready for markers.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap!!.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                this,
                R.raw.style_json
            )
        ) //apply custom map style
        centerMap()
        requestPermission()
        initShowListButton()
        viewModel.updateMapPoints() // After all, we will request updating view
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Exactly two results are expected, matching the two permissions requested. An empty array
        // from a cancelled request fails the check and nothing happens.
        if (requestCode == GPS_PERMISSION_REQUEST_CODE && grantResults.size == 2 && grantResults[0] == PERMISSION_GRANTED &&
            grantResults[1] == PERMISSION_GRANTED
        ) {
            setUpLocation()
        }
    }
}
