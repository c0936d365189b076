/*
 * Shows the two parties of one order on a map. initializeComponents sets the title and asks the
 * map fragment for its map. onMapReady then reads the four extras that startActivity puts into the
 * intent, adds a marker for each party and centres the camera on the user. The extra keys written
 * in startActivity and read in onMapReady must match, and all four extras must be present.
 */
package com.zennolor.mandoob.ui.activities

import android.content.Intent
import android.content.res.Resources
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
import com.zennolor.mandoob.models.DelegatetModel
import com.zennolor.mandoob.models.LocationModel
import com.zennolor.mandoob.models.ProviderModel

/**
 * Shows the customer's and the provider's places of one order, with the camera on the customer.
 */
class DeliveryMapActivity : ParentActivity(), OnMapReadyCallback {

    override fun hideInputType(): Boolean {
        return false
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_delivery_map
    }

    override fun isEnableBack(): Boolean {
        return true
    }

    override fun isEnableToolbar(): Boolean {
        return true
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun initializeComponents() {
        setToolbarTitle(resources.getString(R.string.order_map))
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.delivery_map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        try {
            // If the style resource is missing, the exception is swallowed and the map keeps its
            // default look.
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.green))
        } catch (e: Resources.NotFoundException) {
        }

        // Each cast is to a non-null type, so an absent extra throws instead of giving null.
        val user = intent.getSerializableExtra("user") as DelegatetModel
        val provider = intent.getSerializableExtra("provider") as ProviderModel
        val userLocation = intent.getSerializableExtra("userLocation") as LocationModel
        val providerLocation = intent.getSerializableExtra("providerLocation") as LocationModel

        // Kept in a variable because the camera below is centred on this point as well.
        val userLatLng = LatLng(userLocation.lat, userLocation.lng)
        googleMap.addMarker(
            MarkerOptions().position(userLatLng).title(user.username)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location3))
        )
        googleMap.addMarker(
            MarkerOptions().position(LatLng(providerLocation.lat, providerLocation.lng))
                .title(provider.username)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location3))
        )
        // Only the user's point is centred, at zoom 14; a provider far away may fall outside the
        // first view.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 14.0F))
    }

    /**
     * Starts the activity from the given one with the order's two parties and their places.
     */
    fun startActivity(
        mAppCompatActivity: AppCompatActivity,
        user: DelegatetModel,
        provider: ProviderModel,
        userLocation: LocationModel,
        providerLocation: LocationModel
    ) {
        // These four keys must be the ones that onMapReady reads back.
        val intent = Intent(mAppCompatActivity, DeliveryMapActivity::class.java)
        intent.putExtra("user", user)
        intent.putExtra("provider", provider)
        intent.putExtra("userLocation", userLocation)
        intent.putExtra("providerLocation", providerLocation)
        mAppCompatActivity.startActivity(intent)
    }
}
