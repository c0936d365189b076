/*
 * Holds fixed names and numbers: the preferences file name and the keys stored in it, a profile
 * image field name, an active-mode code, and the request codes for permission requests.
 */
package com.zennolor.mandoob.app

object Constant {
    /** Names in the preferences file. */
    object SharedPrefKey {
        const val SHARED_PREF_NAME = "mandoob_preferences"
        const val LOGIN_STATUS = "login_status"
        const val FIRST_TIME = "first_time"
        const val USER = "user"
        const val LOCATION = "location"
        const val TOEKN = "token"
        const val GUEST_STATUS = "guest_status"
        const val VIBRATION = "vibration"
        const val RING_TONE = "ring_tone"
    }

    object ImageUrl {
        const val profileImage = "profile_image"
    }

    object UserActiveMode {
        const val ACTIVE = "active_code"
    }

    /** Request codes of the runtime permission requests. */
    object RequestPermission {
        /**
         * The two request codes differ, so a result can be told apart by its code.
         */
        const val GPSEnabling = 100
        const val REQUEST_IMAGES = 101
    }
}
