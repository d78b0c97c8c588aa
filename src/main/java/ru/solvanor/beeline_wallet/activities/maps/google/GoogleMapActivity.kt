/*
 * Shows a map of points, runs the location-permission flow, follows the user's position and lets
 * them list the points or jump to one. onCreate inflates the layout, asks for the map
 * asynchronously, sets the title, caches permission state and observes the view model's point
 * list. onMapReady stores the map, wires the list button, shows a default view and starts the
 * permission flow. Once both permissions are granted, setUpMap checks GPS state, enables the
 * my-location layer and subscribes to location updates. Each fix refreshes the view model's
 * points, and those points are redrawn as markers and kept for the list screen.
 */
package ru.solvanor.beeline_wallet.activities.maps.google

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import java.io.Serializable
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.activities.maps.MapPointsListActivity
import ru.solvanor.beeline_wallet.entities.googleMaps.GoogleMapPoint
import ru.solvanor.beeline_wallet.enums.MapTypes
import ru.solvanor.beeline_wallet.listeners.OnLocationChanged
import ru.solvanor.beeline_wallet.utils.MapsHelper

class GoogleMapActivity : ToolbarActivity(), OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener,
    GoogleMap.OnMyLocationClickListener {
    /**
     * Assigned only in onMapReady, so onDestroy guards it with isInitialized.
     */
    private lateinit var mMap: GoogleMap
    private lateinit var locationManager: LocationManager
    private lateinit var viewModel: GoogleMapViewModel

    private var saveUserLocation = true
    /**
     * Results of checkSelfPermission captured once in initUI; requestPermission compares these
     * cached values rather than checking again.
     */
    private var checkAccessCoarseLocation = 0
    private var checkAccessFineLocation = 0
    private var userLocation: Location? = null
    private val locationListener = OnLocationChanged {
        onLocationReady(it)
    }

    private val ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"
    private val ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"
    /**
     * 0 is the value that checkSelfPermission and grantResults report for a granted permission.
     */
    private var PERMISSION_GRANTED = 0
    /**
     * The request codes are distinct so onActivityResult and onRequestPermissionsResult can tell
     * the flows apart.
     */
    private val GPS_OPEN_PERMISSIONS_SETTINGS_CODE = 1
    private val GPS_PERMISSION_REQUEST_CODE = 3
    private val MAP_POINTS_LIST_ACTIVITY = 5
    private val GPS_SETTINGS_CODE = 6

    /**
     * Replaced by each observed point list; while it is empty the list button only shows a toast.
     */
    private var mapList: MutableList<GoogleMapPoint> = mutableListOf()

    /**
     * Default view at zoom 13, shown before any location fix arrives.
     */
    private fun centerMap() {
        mMap.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(42.875387, 74.616820), 13f
            )
        )
    }

    private fun checkPermissions() {
        checkAccessCoarseLocation = ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION)
        checkAccessFineLocation = ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION)
    }

    /**
     * Uses the "title" extra when present, otherwise the default map title string.
     */
    private fun getExtrasAndSet() {
        if (intent?.extras!!.getString("title") != null) {
            val name = intent!!.extras!!.getString("title")!!
            setTitle(name)
        } else {
            setTitle(R.string.title_activity_maps)
        }
    }

    private fun initFab() {
        val fabLocationsList: ImageView = findViewById(R.id.fabLocationsList)
        fabLocationsList.setOnClickListener {
            // The list screen is opened only once there is a location fix and at least one loaded
            // point.
            if (userLocation != null && mapList.isNotEmpty()) {
                val locationsList = Intent(this, MapPointsListActivity::class.java)
                locationsList.putExtra("mapType", MapTypes.ElcartCashOut.type)
                // The list is passed as Serializable, so GoogleMapPoint must be serializable for
                // the extra to work.
                locationsList.putExtra("GoogleMapPointList", mapList as Serializable)
                locationsList.putExtra("userLocation", userLocation)
                startActivityForResult(locationsList, MAP_POINTS_LIST_ACTIVITY)
            } else {
                Toast.makeText(this, getString(R.string.list_not_yet_loaded), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The same listener is registered with both the network and GPS providers, each with a minimum
     * of 5000 ms and 20 m between updates. Permission is checked again because
     * requestLocationUpdates needs it.
     */
    private fun initLocationListener() {
        val listener = locationListener
        if (ContextCompat.checkSelfPermission(
                this,
                ACCESS_COARSE_LOCATION
            ) == PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                this,
                ACCESS_FINE_LOCATION
            ) == PERMISSION_GRANTED
        ) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 20F, listener)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 20F, listener)
        }
    }

    /**
     * The built-in location dot and button are enabled only when both location permissions are
     * held.
     */
    private fun initMyLocation() {
        if (ContextCompat.checkSelfPermission(
                this,
                ACCESS_COARSE_LOCATION
            ) == PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                this,
                ACCESS_FINE_LOCATION
            ) == PERMISSION_GRANTED
        ) {
            mMap.isMyLocationEnabled = true
            mMap.setOnMyLocationButtonClickListener(this)
            mMap.setOnMyLocationClickListener(this)
        }
    }

    private fun initUI() {
        // Must be set here, because setUpMap and the GPS checks use it later.
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        getExtrasAndSet()
        checkPermissions()
    }

    /**
     * Stores the fix, asks the view model for points near it and animates the camera there at zoom
     * 13.
     */
    private fun onLocationReady(location: Location) {
        userLocation = location
        viewModel.updatePoints(location)
        mMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(location.latitude, location.longitude), 13f
            )
        )
        saveUserLocation = false
    }

    /**
     * There are three branches. If both cached checks are granted, the map is set up. If a
     * rationale is due for either permission, an alert is shown that finishes the activity through
     * its callback. Otherwise the system dialog is shown, and its answer arrives in
     * onRequestPermissionsResult.
     */
    private fun requestPermission() {
        val permissionFineLocation =
            ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION)

        val permissionCoarseLocation =
            ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_COARSE_LOCATION)

        if (checkAccessCoarseLocation == PERMISSION_GRANTED && checkAccessFineLocation == PERMISSION_GRANTED) {
            //all perms granted
            setUpMap()
        } else if (permissionCoarseLocation || permissionFineLocation) {
            MapsHelper.showNoPermissionsAlert(resources, this, GPS_OPEN_PERMISSIONS_SETTINGS_CODE) {
                finish()
            }
        } else {
            //show perm req window
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    ACCESS_COARSE_LOCATION,
                    ACCESS_FINE_LOCATION
                ), GPS_PERMISSION_REQUEST_CODE
            )
        }
    }

    private fun saveMapPoints(pointsList: List<GoogleMapPoint>) {
        mapList = pointsList as ArrayList<GoogleMapPoint>
    }

    /**
     * GPS_SETTINGS_CODE is passed so that onActivityResult re-enables the location layer and
     * checks GPS again on return; the lambda closes the screen.
     */
    private fun setUpMap() {
        MapsHelper.checkGpsState(locationManager, resources, this, GPS_SETTINGS_CODE) {
            finish()
        }
        initMyLocation()
        initLocationListener()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            MAP_POINTS_LIST_ACTIVITY -> {
                if (resultCode == Activity.RESULT_OK) {
                    val clickedPoint = data?.getSerializableExtra("ClickedPoint") as GoogleMapPoint
                    // Focuses on the point's location at zoom 16, closer than the zoom 13 used for
                    // the user's position.
                    val location = clickedPoint.geometry.location
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 16f))
                }
            }
            GPS_SETTINGS_CODE -> {
                initMyLocation()
                MapsHelper.checkGpsState(locationManager, resources, this, GPS_SETTINGS_CODE) {
                    finish()
                }
            }
            GPS_OPEN_PERMISSIONS_SETTINGS_CODE -> {
                // After the user returns from the permission settings, the whole permission
                // decision runs again.
                requestPermission()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_google_map)
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        initUI()

        viewModel =
            ViewModelProviders.of(this, GoogleMapViewModelVMFactory(application, this)).get(
                GoogleMapViewModel::class.java
            )
        // Each non-null update clears old markers, hides the progress bar, draws the new markers
        // and keeps the list for the list screen.
        viewModel.mapPoints?.observe(this, object : Observer<List<GoogleMapPoint>> {
            override fun onChanged(data: List<GoogleMapPoint>?) {
                data?.let {
                    mMap.clear()
                    val progressBar = findViewById<LinearLayout>(R.id.mapProgressBar)
                    progressBar.visibility = View.GONE
                    MapsHelper.addGoogleMarkers(data, mMap, resources)
                    saveMapPoints(data)
                }
            }
        })
        // A failed load hides the progress bar and says so, instead of spinning over an empty map.
        viewModel.mapPointsError.observe(this, Observer<Throwable> {
            findViewById<LinearLayout>(R.id.mapProgressBar).visibility = View.GONE
            Toast.makeText(this, R.string.intertnet_problem, Toast.LENGTH_LONG).show()
        })
    }

    override fun onDestroy() {
        locationManager.removeUpdates(locationListener)
        super.onDestroy()
        // the map may not be ready yet if the activity is closed early
        if (::mMap.isInitialized) {
            mMap.clear()
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        initFab()
        centerMap()
        requestPermission()
    }

    override fun onMyLocationButtonClick(): Boolean {
        // Returning false keeps the map's default behaviour of moving to the user's location.
        return false
    }

    /**
     * Tapping the location dot recenters on it at the same zoom used for fixes.
     */
    override fun onMyLocationClick(location: Location) {
        mMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(location.latitude, location.longitude), 13f
            )
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only handles this flow when both results are present; their order follows the request
        // array, coarse first and fine second.
        if (requestCode == GPS_PERMISSION_REQUEST_CODE && grantResults.size == 2) {
            // If either permission is refused, the no-permission alert is shown, and its callback
            // closes the screen.
            if (grantResults[0] == PERMISSION_GRANTED && grantResults[1] == PERMISSION_GRANTED) {
                setUpMap()
            } else {
                MapsHelper.showNoPermissionsAlert(resources, this, GPS_OPEN_PERMISSIONS_SETTINGS_CODE) {
                    finish()
                }
            }
        }
    }
}
