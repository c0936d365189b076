/*
 * Wraps one private SharedPreferences file in typed properties. Each getter reads its key straight
 * from the file, and each setter writes it with apply(), which updates memory at once and saves to
 * disk in the background. The delegate model and the location are stored as Gson JSON strings and
 * parsed again on every read. Logout clears the whole file, so every property afterwards returns
 * its default.
 */
package com.zennolor.mandoob.preferences

import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.zennolor.mandoob.app.Constant
import com.zennolor.mandoob.models.DelegatetModel

class SharedPrefManager(internal var mContext: Context) {
    private val mSharedPreferences: SharedPreferences =
        mContext.getSharedPreferences(Constant.SharedPrefKey.SHARED_PREF_NAME, Context.MODE_PRIVATE)

    var loginStatus: Boolean
        get() = mSharedPreferences.getBoolean(Constant.SharedPrefKey.LOGIN_STATUS, false)
        set(status) = mSharedPreferences.edit().putBoolean(Constant.SharedPrefKey.LOGIN_STATUS, status).apply()

    var firstTime: Boolean
        get() = mSharedPreferences.getBoolean(Constant.SharedPrefKey.FIRST_TIME, false)
        set(status) = mSharedPreferences.edit().putBoolean(Constant.SharedPrefKey.FIRST_TIME, status).apply()

    /**
     * An absent key reads as null, and Gson returns null for a null string. Setting null stores
     * the text null, which also reads back as null.
     */
    var delegateData: DelegatetModel?
        get() = Gson().fromJson(
            mSharedPreferences.getString(Constant.SharedPrefKey.USER, null),
            DelegatetModel::class.java
        )
        set(userModel) = mSharedPreferences.edit().putString(
            Constant.SharedPrefKey.USER,
            Gson().toJson(userModel)
        ).apply()

    var location: LatLng?
        get() = Gson().fromJson(
            mSharedPreferences.getString(Constant.SharedPrefKey.LOCATION, ""),
            LatLng::class.java
        )
        set(location) = mSharedPreferences.edit().putString(
            Constant.SharedPrefKey.LOCATION,
            Gson().toJson(location)
        ).apply()

    /**
     * Declared nullable but reads as an empty string when unset. putString with null removes the
     * key, so setting null also reads back as empty.
     */
    var token: String?
        get() = mSharedPreferences.getString(Constant.SharedPrefKey.TOEKN, "")
        set(token) = mSharedPreferences.edit().putString(
            Constant.SharedPrefKey.TOEKN,
            token
        ).apply()

    /**
     * The setter parameter is named token but stores the profile image URL under a key from
     * Constant.ImageUrl.
     */
    var imageUrl: String?
        get() = mSharedPreferences.getString(Constant.ImageUrl.profileImage, "")
        set(token) = mSharedPreferences.edit().putString(
            Constant.ImageUrl.profileImage,
            token
        ).apply()

    /**
     * The !! means assigning null throws a NullPointerException instead of clearing the stored
     * code.
     */
    var code: String?
        get() = mSharedPreferences.getString(Constant.UserActiveMode.ACTIVE, "")
        set(code) = mSharedPreferences.edit().putString(
            Constant.UserActiveMode.ACTIVE,
            code!!
        ).apply()

    /**
     * This class never writes GUEST_STATUS, so reads give false unless another writer of the same
     * file sets it.
     */
    var isGuest: Boolean
        get() = mSharedPreferences.getBoolean(Constant.SharedPrefKey.GUEST_STATUS, false)
        set(guest) {
            // guest status is never stored
        }

    /**
     * After clear, vibration and ringTone read true again because true is their default, while
     * loginStatus reads false and token reads empty.
     */
    fun Logout() {
        mSharedPreferences.edit().clear().apply()
    }

    var vibration: Boolean
        get() = mSharedPreferences.getBoolean(Constant.SharedPrefKey.VIBRATION, true)
        set(vibration) = mSharedPreferences.edit().putBoolean(Constant.SharedPrefKey.VIBRATION, vibration).apply()

    var ringTone: Boolean
        get() = mSharedPreferences.getBoolean(Constant.SharedPrefKey.RING_TONE, true)
        set(ringTone) = mSharedPreferences.edit().putBoolean(Constant.SharedPrefKey.RING_TONE, ringTone).apply()

}
