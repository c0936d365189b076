package com.zennolor.mandoob.fcm

import android.content.Context
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.net.Uri

import com.zennolor.mandoob.utils.ImageConverter

class NotificationUtils(private val mContext: Context) {

    /** Null when the image cannot be downloaded or decoded. */
    fun getBitmapFromURL(strURL: String): Bitmap? = ImageConverter().getBitmapFromURL(strURL)

    /** Plays the app's notification sound (raw/notification). */
    fun playNotificationSound() {
        // Built from packageName, so the Uri follows the installed application id.
        val sound = Uri.parse("android.resource://" + mContext.packageName + "/raw/notification")
        // getRingtone returns null when the sound cannot be opened; then nothing plays.
        RingtoneManager.getRingtone(mContext, sound)?.play()
    }
}
