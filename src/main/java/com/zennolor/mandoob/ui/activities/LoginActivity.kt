/*
 * Runs the sign-in screen: while it is set up it asks for location permission and stores the
 * device's last known position, then wires links to password recovery and registration and a login
 * button. The button calls validations, which stops at the first empty field, and then login sends
 * the phone, password, platform and Firebase device token through Retrofit. A successful body
 * fills mSharedPrefManager with login status, delegate data and an authorization token and then
 * opens MainActivity. Error bodies are parsed as JSON and either lead to ActivationActivity or
 * show a dialog. Location is read by getCurrentLocation, which is called directly or from
 * onRequestPermissionsResult.
 */
package com.zennolor.mandoob.ui.activities

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.maps.model.LatLng
import com.zennolor.mandoob.R
import com.zennolor.mandoob.app.Constant
import com.zennolor.mandoob.base.ParentActivity
import com.zennolor.mandoob.fcm.MyFirebaseInstanceIDService
import com.zennolor.mandoob.gps.LocationTracker
import com.zennolor.mandoob.models.DelegateResponse
import com.zennolor.mandoob.network.RetroWeb
import com.zennolor.mandoob.network.ServiceApi
import com.zennolor.mandoob.utils.CommonUtil
import com.zennolor.mandoob.utils.DialogUtil
import com.zennolor.mandoob.utils.ImageConverter
import com.zennolor.mandoob.utils.PermissionUtils
import com.zennolor.mandoob.utils.ValidationUtils

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : ParentActivity() {

    override fun initializeComponents() {
        // The token is read once here, so the button listener sends whatever value the service
        // held when the screen was set up.
        val deviceToken = MyFirebaseInstanceIDService.deviceToken
        // This runs before the listeners are set, so the permission prompt or the disabled-GPS
        // dialog can appear as soon as the screen opens.
        getCurrentLocationWithPermission()

        tv_login_forgetPassword.setOnClickListener {
            ForgetPasswordActivity().startActivity(this)
        }
        tv_login_creat_account.setOnClickListener {
            RegisterActivity().startActivity(this)
        }

        btn_login.setOnClickListener {
            // Only a non-empty phone and password reach the network, and the text is sent as
            // typed, without trimming.
            if (validations()) {
                login(
                    ed_login_phone.text.toString(),
                    ed_login_pasword.text.toString(), deviceToken
                )
            }
        }

    }

    private fun login(mobileNumber: String, password: String, deviceToken: String) {
        // Both onResponse and onFailure hide this dialog, so every finished call closes it.
        showProgressDialog(getString(R.string.please_wait))
        Log.e("tokkkken", "## $deviceToken")
        val call = RetroWeb.getClient().create(ServiceApi::class.java)
            .login("application/x-www-form-urlencoded", mobileNumber, password, "android", deviceToken)
        call.enqueue(object : Callback<DelegateResponse> {
            override fun onResponse(
                call: Call<DelegateResponse>,
                response: Response<DelegateResponse>
            ) {
                hideProgressDialog()
                // isSuccessful covers HTTP 2xx codes, but a 2xx body can still report failure
                // through successfull(), which the inner else branch shows.
                if (response.isSuccessful) {
                    if (response.body()!!.successfull()) {
                        mSharedPrefManager.loginStatus = true
                        mSharedPrefManager.delegateData = response.body()!!.data!!
                        // The type and the value are joined with one space, so token_type "Bearer"
                        // and access_token "abc" give "Bearer abc".
                        mSharedPrefManager.token = String.format(
                            "%s %s",
                            response.body()!!.data!!.token!!.token_type,
                            response.body()!!.data!!.token!!.access_token
                        )
                        // Downloading the profile picture is network I/O, so it runs on a plain
                        // background thread, and the string from encodeTobase64 is stored later.
                        // MainActivity starts without waiting for it.
                        Thread(Runnable {
                            mSharedPrefManager.imageUrl = ImageConverter().encodeTobase64(
                                ImageConverter().getBitmapFromURL(
                                    response.body()!!.data!!.profile_image!!
                                )!!
                            )
                        }).start()
                        MainActivity().startActivity(this@LoginActivity)

                    } else {
                        DialogUtil.showCustomErrorDialog(
                            this@LoginActivity,
                            resources.getString(R.string.msg_error),
                            response.body()!!.message!! + ""
                        )
                    }
                } else {
                    try {
                        // A non-2xx response carries its details in errorBody, which is read as a
                        // JSON object with a "message" field.
                        val jObjError = JSONObject(response.errorBody()!!.string())
                        // Only an exact match on this server message text shows a toast and sends
                        // the user to ActivationActivity. Any other message goes to the error
                        // dialog.
                        if (jObjError.getString("message") == "لم تقوم بتفعيل جوالك حتى الان") {
                            CommonUtil.makeToast(
                                mContext,
                                jObjError.getString("message")
                            )
                            ActivationActivity().startActivity(this@LoginActivity)
                        } else {
                            DialogUtil.showCustomErrorDialog(
                                this@LoginActivity,
                                resources.getString(R.string.msg_error),
                                jObjError.getString("message") + ""
                            )
                        }
                    } catch (e: Exception) {
                        // This catch handles any failure while reading or parsing the error body,
                        // including a missing "message" key, and shows the exception's text.
                        DialogUtil.showCustomErrorDialog(
                            this@LoginActivity,
                            resources.getString(R.string.msg_error),
                            e.message!! + ""
                        )
                    }

                }
            }

            override fun onFailure(call: Call<DelegateResponse>, t: Throwable) {
                hideProgressDialog()
                // onFailure covers transport problems, such as having no connection, where there
                // is no HTTP response at all.
                CommonUtil.handleException(mContext, t)
            }
        })
    }

    private fun validations(): Boolean {
        when {
            // The checks run in order, so when both fields are empty only the phone field gets an
            // error.
            ed_login_phone.text.toString() == "" -> {
                ValidationUtils.emptyValidation(
                    ed_login_phone, resources!!.getString(R.string.please_fill_mobile_number)
                )
                return false
            }
            ed_login_pasword.text.toString() == "" -> {
                ValidationUtils.emptyValidation(
                    ed_login_pasword, resources!!.getString(R.string.please_fill_password)
                )
                return false
            }
            else -> {
                return true
            }
        }
    }


    private fun getCurrentLocationWithPermission() {
        if (PermissionUtils.isSdkNewerThan(Build.VERSION_CODES.LOLLIPOP_MR1)) {
            if ((!PermissionUtils.hasPermissions(mContext, PermissionUtils.GPS_PERMISSION))) {
                CommonUtil.PrintLogE("Permission not granted")
                // requestPermissions exists only from API 23, which is why this second check is
                // here. The user's answer arrives in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                        PermissionUtils.GPS_PERMISSION,
                        Constant.RequestPermission.GPSEnabling
                    )
                }
            } else {
                getCurrentLocation()
                // Permission has already been granted
                CommonUtil.PrintLogE("Permission is granted before")
            }
        } else {
            // Below API 23, permissions are granted at install time, so the location is read
            // straight away.
            CommonUtil.PrintLogE("SDK minimum than 23")
            getCurrentLocation()
        }
    }

    /** The location is read once the user grants the permission asked for above. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code links this result to the request made in
        // getCurrentLocationWithPermission. The permission is checked again instead of reading
        // grantResults, so a denial leaves the location unset.
        if (requestCode == Constant.RequestPermission.GPSEnabling && PermissionUtils.hasPermissions(mContext, PermissionUtils.GPS_PERMISSION)) {
            getCurrentLocation()
        }
    }

    private fun getCurrentLocation() {
        val locationTracker = LocationTracker(mContext)
        val manager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val statusOfNetwork = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        // Both the GPS and network providers must be enabled. If either one is off, the stored
        // location falls back to LatLng(0.0, 0.0) and the user is offered the location settings.
        if (statusOfGPS && statusOfNetwork) {
            locationTracker.startLocationTracking()
            // lastLocation completes asynchronously, so the preference is written later from the
            // listener. A null location, returned when no fix is cached, leaves the previously
            // stored value unchanged.
            locationTracker.fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                if (location != null) {
                    mSharedPrefManager.location = locationTracker.handleLocationResult(location)
                }
            }.addOnFailureListener {
                // A failed lookup stores the same 0,0 fallback that is used when the providers are
                // disabled.
                mSharedPrefManager.location = LatLng(0.0, 0.0)
            }
            locationTracker.stopLocationTracking()
        } else {
            mSharedPrefManager.location = LatLng(0.0, 0.0)
            buildAlertMessageNoGps()
        }
    }

    private fun buildAlertMessageNoGps() {
        val builder = AlertDialog.Builder(mContext)
        // The dialog cannot be dismissed from outside. Yes opens the system location settings, and
        // No only closes the dialog.
        builder.setMessage(resources!!.getString(R.string.your_gps_not_enabled))
            .setCancelable(false)
            .setPositiveButton(mContext.resources!!.getString(R.string.yes)
            ) { dialog, id ->
                startActivity(
                    Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                )
            }
            .setNegativeButton(mContext.resources!!.getString(R.string.no)
            ) { dialog, id -> dialog.cancel() }
        val alert = builder.create()
        alert.show()

    }

    /**
     * These answers to ParentActivity's hooks give a full-screen layout with no toolbar and no
     * back arrow, using activity_login as the layout.
     */
    override fun isEnableToolbar(): Boolean = false
    override fun isEnableBack(): Boolean = false
    override fun isRecycle(): Boolean = false
    override fun isFullScreen(): Boolean = true
    override fun hideInputType(): Boolean = true
    override fun getLayoutResource(): Int = R.layout.activity_login
    /**
     * This is called on a throwaway instance, as in LoginActivity().startActivity(this). Only the
     * activity passed in is used to launch a new LoginActivity.
     */
    fun startActivity(mAppCompatActivity: AppCompatActivity) {
        mAppCompatActivity.startActivity(
            Intent(
                mAppCompatActivity,
                LoginActivity::class.java
            )
        )
    }
}
