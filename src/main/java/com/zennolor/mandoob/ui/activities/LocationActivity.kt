/*
 * Lets the user pick a location on a map and stores it in shared preferences. When the map
 * fragment reports ready, the map centres at zoom 18 on the stored location and shows a marker
 * there. Each tap replaces that marker with one at the tapped point, titled by reverse geocoding.
 * Each tap also rebinds the button so it saves that point before closing. Before any tap, the
 * button just closes without saving.
 */
package com.zennolor.mandoob.ui.activities

import android.content.Intent
import android.content.res.Resources
import android.location.Geocoder
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.zennolor.mandoob.R
import com.zennolor.mandoob.base.ParentActivity
import java.io.IOException
import java.util.Locale

class LocationActivity : ParentActivity(), OnMapReadyCallback {

    /**
     * Set only in onMapReady, so reading it earlier throws.
     */
    private lateinit var mMap: GoogleMap

    override fun hideInputType(): Boolean {
        return false
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_location
    }

    override fun isEnableBack(): Boolean {
        return true
    }

    override fun isEnableToolbar(): Boolean {
        return false
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun initializeComponents() {
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.location_map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        findViewById<Button>(R.id.btn_change_location).setOnClickListener {
            finish()
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        try {
            // If the style resource is missing, the exception is swallowed and the map keeps its
            // default look.
            googleMap.setMapStyle( MapStyleOptions.loadRawResourceStyle(this, R.raw.green))
        } catch (e: Resources.NotFoundException) {
        }

        mMap = googleMap

        val currentLocation = mSharedPrefManager.location
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 18.0F))

        val markerOptions = MarkerOptions()
        mMap.addMarker(
            markerOptions.position(currentLocation!!)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location3))
        )

        mMap.setOnMapClickListener { latLng ->
            val markerOptions = MarkerOptions()
            markerOptions.position(latLng)
            markerOptions.title(getAddress(latLng.latitude, latLng.longitude))
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location3))
            // Clearing first removes the starting marker and any earlier tapped one, so only one
            // marker is ever shown.
            mMap.clear()

            mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng))
            mMap.addMarker(markerOptions)

            // Once a point is picked, the button saves it before closing
            findViewById<Button>(R.id.btn_change_location).setOnClickListener {
                // Each tap installs a new listener that replaces the previous one, so only the
                // most recently tapped point is saved.
                mSharedPrefManager.location = latLng
                finish()
            }
        }

    }

    /**
     * Asks for up to two matches and uses the first line of the first one. If there are no matches
     * or an IOException occurs, it returns the no_address string.
     */
    fun getAddress(lat: Double, lng: Double): String {
        val geocoder = Geocoder(this, Locale.getDefault())
        var address: String = resources.getString(R.string.no_address)
        try {
            val addresses = geocoder.getFromLocation(lat, lng, 2)
            if (!addresses.isEmpty()) {
                address = addresses[0].getAddressLine(0)
            }
        } catch (e: IOException) {
        }
        return address
    }

    fun startActivity(mAppCompatActivity: AppCompatActivity) {
        // Plain intent with no extras, because the screen reads its starting point from shared
        // preferences.
        val i = Intent(mAppCompatActivity, LocationActivity::class.java)
        mAppCompatActivity.startActivity(i)
    }
}
