/*
 * Shows a full-screen splash whose fade animation drives startup. When the fade starts, it stores
 * the device token, resets the saved location and asks for location permission or reads the
 * location. When the fade ends, it opens the next screen. Location lookup runs while the fade
 * plays and writes its result into mSharedPrefManager.location. If either location provider is
 * off, a settings prompt is shown, held in alert so onDestroy can dismiss it.
 */
package com.zennolor.mandoob.ui.activities

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.maps.model.LatLng
import com.zennolor.mandoob.R
import com.zennolor.mandoob.app.Constant
import com.zennolor.mandoob.base.ParentActivity
import com.zennolor.mandoob.fcm.MyFirebaseInstanceIDService
import com.zennolor.mandoob.gps.LocationTracker
import com.zennolor.mandoob.utils.CommonUtil
import com.zennolor.mandoob.utils.PermissionUtils

import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : ParentActivity() {
    // splash fade animation
    private lateinit var fade: Animation
    // the location settings prompt, when shown
    private var alert: AlertDialog? = null

    override fun getLayoutResource(): Int = R.layout.activity_splash

    override fun isEnableToolbar(): Boolean = false

    override fun isEnableBack(): Boolean = false

    override fun hideInputType(): Boolean = false

    override fun isRecycle(): Boolean = false

    override fun isFullScreen(): Boolean = true

    override fun initializeComponents() {
        setSplash()
    }

    /***
     * method for using to set splash
     */
    private fun setSplash() {
        // Clearing first drops any animation still running on relSplash, so only this fade's
        // listener decides when startup ends.
        fade = AnimationUtils.loadAnimation(mContext, R.anim.alpha)
        relSplash.clearAnimation()
        relSplash.startAnimation(fade)
        // The listener is the control path for the whole screen: onAnimationStart does all setup
        // work and onAnimationEnd performs navigation, so nothing leaves the splash before the
        // fade finishes.
        fade.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                MyFirebaseInstanceIDService.getToken(mContext)
                // The token is read right after getToken is called and saved as the device token
                // for later requests.
                mSharedPrefManager.token = MyFirebaseInstanceIDService.getDeviceToken()
                // The saved location is reset to (0,0) on every launch, so it stays (0,0) unless a
                // location fix is later written over it.
                mSharedPrefManager.location = LatLng(0.0, 0.0)
                getCurrentLocationWithPermission()
            }

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                // Routing: a first run sets the language to "ar" and opens login; a later run
                // opens main when loginStatus is true, otherwise login. Each branch calls finish
                // so the splash does not stay on the back stack.
                if (mSharedPrefManager.firstTime) {
                    mLanguagePrefManager.appLanguage = "ar"
                    LoginActivity().startActivity(this@SplashActivity)
                    finish()
                } else {
                    if (mSharedPrefManager.loginStatus) {
                        MainActivity().startActivity(this@SplashActivity)
                        finish()
                    } else {
                        LoginActivity().startActivity(this@SplashActivity)
                        finish()
                    }
                }
            }
        })
    }

    /***
     * method for handle permission
     */
    private fun getCurrentLocationWithPermission() {

        if (PermissionUtils.isSdkNewerThan(Build.VERSION_CODES.LOLLIPOP_MR1)) {
            // When permission is missing, the request is only sent on API 23 and above; this path
            // does not call getCurrentLocation itself, and the answer comes back tagged with
            // GPSEnabling.
            if (!PermissionUtils.hasPermissions(mContext, PermissionUtils.GPS_PERMISSION)) {
                CommonUtil.PrintLogE("Permission not granted")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(PermissionUtils.GPS_PERMISSION, Constant.RequestPermission.GPSEnabling)
                }
            } else {
                getCurrentLocation()
                CommonUtil.PrintLogE("Permission is granted before")
            }
        } else {
            CommonUtil.PrintLogE("SDK minimum than 23")
            getCurrentLocation()
        }

    }

    /***
     * method for get current location user
     */
    private fun getCurrentLocation() {
        val locationTracker = LocationTracker(mContext)
        val manager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val statusOfGPS: Boolean = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val statusOfNetWork: Boolean = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // Both providers must be on. For example, GPS on and network off goes to the else branch
        // and shows the prompt.
        if (statusOfGPS && statusOfNetWork) {
            // 1 - starting the LocationTracker
            locationTracker.startLocationTracking()
            // 2 - getting last known location of a user
            locationTracker.fusedLocationClient.lastLocation.addOnSuccessListener {
                if (it == null) {
                    mSharedPrefManager.location = LatLng(0.0, 0.0)
                } else {
                    // 3 - get latlng object
                    mSharedPrefManager.location = locationTracker.handleLocationResult(it)
                }
            }.addOnFailureListener {
                mSharedPrefManager.location = LatLng(0.0, 0.0)
            }
            // 4 - stop location tracking
            locationTracker.stopLocationTracking()
        } else {
            mSharedPrefManager.location = LatLng(0.0, 0.0)
            buildAlertMessageNoGps()
        }
    }

    /***
     * method for build alert in case location providers are disabled
     */
    private fun buildAlertMessageNoGps() {
        // The dialog cannot be cancelled by tapping outside it. "Yes" opens the system location
        // settings and "no" just closes it.
        val builder = AlertDialog.Builder(mContext)
        builder.setMessage(resources.getString(R.string.your_gps_not_enabled))
            .setCancelable(false)
            .setPositiveButton(mContext.resources.getString(R.string.yes))
            { _, _ -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
            .setNegativeButton(mContext.resources.getString(R.string.no))
            { dialog, _ -> dialog.cancel() }
        alert = builder.create()
        alert!!.show()
    }

    /** The prompt closes with the splash; the login screen asks again. */
    override fun onDestroy() {
        // Dismissing before super.onDestroy stops the dialog's window from outliving the activity.
        alert?.dismiss()
        super.onDestroy()
    }

    /***
     * default method using to launch activity
     */
    fun startActivity(mAppCompatActivity: AppCompatActivity) {
        // Only the passed activity is used, so any SplashActivity instance can launch the screen.
        // CLEAR_TOP removes activities above an existing splash in the task.
        val mIntent = Intent(mAppCompatActivity, SplashActivity::class.java)
        //  new task and clear activities on top
        mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        mAppCompatActivity.startActivity(mIntent)
    }

}
