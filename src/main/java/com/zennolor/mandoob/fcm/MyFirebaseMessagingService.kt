/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification for the app.
 * onMessageReceived reads the title, body, key, order id and image URL from the data payload, or
 * the title and body from the notification payload. It picks the screen to open from the key, then
 * calls createNotification or, when an image loads, createImageNotification. Both builders read
 * the tone and vibration choices from SharedPrefManager and wrap the target Intent in a
 * PendingIntent. They post through NotificationManager, creating an Android O channel first.
 */
package com.zennolor.mandoob.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.util.Patterns

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.zennolor.mandoob.R
import com.zennolor.mandoob.preferences.LanguagePrefManager
import com.zennolor.mandoob.preferences.SharedPrefManager
import com.zennolor.mandoob.ui.activities.MainActivity
import com.zennolor.mandoob.ui.activities.MangementMessageActivity
import com.zennolor.mandoob.ui.activities.OrderActivity
import com.zennolor.mandoob.utils.CommonUtil
import com.zennolor.mandoob.utils.NotificationID

import java.net.HttpURLConnection
import java.net.URL

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * onMessageReceived fills these fields on each message; notificationType, notificationKey_id
     * and the image URL are set only when the data payload is non-empty.
     */
    lateinit var notificationTitle: String
    lateinit var notificationMessage: String
    lateinit var notificationType: String
    internal var notificationData: String? = null
    // No key (a message without data) opens the main screen.
    var notificationKey: String = ""
    lateinit var mSharedPrefManager: SharedPrefManager
    lateinit var notificationKey_id: String
    var notificationKey_image: String? = null
    lateinit var mLanguagePrefManager: LanguagePrefManager
    private val mContext = application
    /**
     * Holds the id of the last notification posted, read from NotificationID.id just before
     * notify.
     */
    var NOTIFICATION_ID = 0
    internal var id = 0
    private var mBuilder: NotificationCompat.Builder? = null
    private var mNotificationManager: NotificationManager? = null

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // The preference managers are rebuilt from the application context on every message;
        // loginStatus from the first one decides which path is taken below.
        mSharedPrefManager = SharedPrefManager(this.applicationContext)
        mLanguagePrefManager = LanguagePrefManager(this.applicationContext)

        CommonUtil.PrintLogE("Dara :" + remoteMessage.data)

        // When a message carries both payloads, only the data fields are read and the notification
        // payload is ignored.
        if (remoteMessage.data.isNotEmpty()) {
            CommonUtil.PrintLogE("data :" + remoteMessage.data)
            CommonUtil.PrintLogE("data Json :" + Gson().toJson(remoteMessage.data))

            // toString() turns a missing key into the text "null", so an absent title or body is
            // shown as the word "null" rather than left empty.
            notificationTitle = remoteMessage.data!!["title"].toString()
            notificationMessage = remoteMessage.data["body"].toString()
            notificationType = remoteMessage.data["type"].toString()
            notificationKey = remoteMessage.data["key"].toString()
            notificationKey_id = remoteMessage.data["order_id"].toString()
            if (remoteMessage.data["image_url"].toString().isNullOrEmpty()) {
                notificationKey_image = null
            }
            // notificationKey_image ends as the raw map value: null when image_url is absent,
            // otherwise the string exactly as sent.
            notificationKey_image = remoteMessage.data["image_url"]
        } else {
            // A message with a notification payload only shows its title and body.
            notificationTitle = remoteMessage.notification?.title.orEmpty()
            notificationMessage = remoteMessage.notification?.body.orEmpty()
        }

        // The key chooses the target: "order" and unknown keys open MainActivity, and the four
        // order-status keys open OrderActivity for that order.
        var intent: Intent? = null
        CommonUtil.PrintLogE("Key :" + notificationKey)
        // "mangement" opens the management message screen with the message as its "Message" extra.
        when (notificationKey) {
            "order" -> intent = Intent(this, MainActivity::class.java)
            "new_order", "finished_processing_order", "provider_delivered_order_to_delegate", "user_finish_order" -> {
                intent = Intent(this, OrderActivity::class.java)
                // order_id must be a decimal integer string here; toInt throws
                // NumberFormatException for anything else, including the text "null" from a
                // missing key.
                intent.putExtra("orderId", notificationKey_id.toInt())
            }
            "mangement" -> intent = Intent(this, MangementMessageActivity::class.java).putExtra("Message", notificationMessage)
            else -> intent = Intent(this, MainActivity::class.java)
        }

        // A logged-out user always gets a plain notification to MainActivity flagged isManagement,
        // whatever the key or image; the intent chosen above is discarded and the
        // NotificationUtils sound is not played.
        if (!mSharedPrefManager.loginStatus){
            intent = Intent(applicationContext, MainActivity::class.java)
            intent.putExtra("isManagement", true)
            createNotification(notificationTitle, notificationMessage, intent)
            return
        }


        // Image path: a URL longer than four characters that matches Patterns.WEB_URL is fetched
        // through NotificationUtils, while a null bitmap or a non-matching URL falls back to the
        // plain notification.
        if (!TextUtils.isEmpty(notificationKey_image)) {
            if (notificationKey_image != null && notificationKey_image!!.length > 4 && Patterns.WEB_URL.matcher(notificationKey_image!!).matches()) {
                val mNotificationUtils = NotificationUtils(this)
                val mBitmap = mNotificationUtils.getBitmapFromURL(notificationKey_image!!)
                if (mBitmap != null) {
                    createImageNotification(notificationTitle, mBitmap, notificationMessage, intent!!)
                } else {
                    createNotification(notificationTitle, notificationMessage, intent!!)
                }
            } else {
                createNotification(notificationTitle, notificationMessage, intent!!)
            }
        } else {
            CommonUtil.PrintLogE("No Image :")
            createNotification(notificationTitle, notificationMessage, intent!!)

            // The extra sound from NotificationUtils is played only in this no-image branch, not
            // after image notifications or the fallbacks above.
            val mNotificationUtils = NotificationUtils(this)
            mNotificationUtils.playNotificationSound()
        }
    }

    fun createNotification(title: String, message: String, resultIntent: Intent) {
        // The flag is added to the caller's Intent object itself, so it stays set on that object
        // after this call.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)

        var mRingtoneUri: Uri? = null

        // The tone is the app's raw "notification" resource addressed by an android.resource URI;
        // with the tone off the URI stays null, and a null sound on the builder and channel means
        // they play none.
        if (SharedPrefManager(this).ringTone) {
            mRingtoneUri = Uri.parse("android.resource://" + packageName + "/raw/notification")
        }

        // A fresh request code gives each notification a PendingIntent of its own, so its extras
        // (such as orderId) stay its own while later notifications are shown.
        val mPendingIntent = PendingIntent.getActivity(
                application, NotificationID.id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        mBuilder = NotificationCompat.Builder(application)
        mBuilder!!.setSmallIcon(R.mipmap.notification_icon)
        mBuilder!!.setContentTitle(title)
                .setContentText(message).setAutoCancel(true)
                .setColor(resources.getColor(R.color.colorPrimary))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setSound(mRingtoneUri)
                .setVibrate(vibrationPattern())

                .setContentIntent(mPendingIntent)


        mNotificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // From Android O, notifications are shown only when posted to a channel, and the channel's
        // sound and vibration are used instead of the builder's. Creating a channel whose id
        // already exists changes neither them nor its importance once the user has changed it, so
        // each choice of tone and vibration has a channel of its own.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // For example, tone on and vibration off gives "10001_true_false"; the four
            // combinations give at most four channels, all with the visible name
            // "NOTIFICATION_CHANNEL_NAME".
            val channelId = NOTIFICATION_CHANNEL_ID + "_" + (mRingtoneUri != null) + "_" + SharedPrefManager(this).vibration
            val notificationChannel = NotificationChannel(channelId, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableLights(true)
            notificationChannel.setSound(mRingtoneUri, null)
            notificationChannel.vibrationPattern = vibrationPattern()
            notificationChannel.lightColor = Color.RED
            if (mNotificationManager != null) {
                mBuilder!!.setChannelId(channelId)
                mNotificationManager!!.createNotificationChannel(notificationChannel)
            }
        }

        NOTIFICATION_ID = NotificationID.id
        // Posting with an id that is already showing replaces that notification; this id comes
        // from a second read of NotificationID.id, separate from the request code read for the
        // PendingIntent.
        mNotificationManager!!.notify(NOTIFICATION_ID, mBuilder!!.build())

    }

    /**
     * Works like createNotification but adds BigPictureStyle, which shows the bitmap when the
     * notification is expanded; a null bitmap is passed to the style as it is.
     */
    fun createImageNotification(title: String, bitmap: Bitmap?, message: String, resultIntent: Intent) {
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)

        var mRingtoneUri: Uri? = null

        if (SharedPrefManager(this).ringTone) {
            mRingtoneUri = Uri.parse("android.resource://" + packageName + "/raw/notification")
        } else {
            mRingtoneUri = null
        }

        // A PendingIntent of its own, as in createNotification.
        val mPendingIntent = PendingIntent.getActivity(
                application, NotificationID.id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        mBuilder = NotificationCompat.Builder(application)
        mBuilder!!.setSmallIcon(R.mipmap.notification_icon)
        mBuilder!!.setContentTitle(title)
                .setContentText(message).setAutoCancel(true)
                .setColor(resources.getColor(R.color.colorPrimary))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setSound(mRingtoneUri)
                .setVibrate(vibrationPattern())
                .setContentIntent(mPendingIntent)

        mNotificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channelId = NOTIFICATION_CHANNEL_ID + "_" + (mRingtoneUri != null) + "_" + SharedPrefManager(this).vibration
            val notificationChannel = NotificationChannel(channelId, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableLights(true)
            notificationChannel.setSound(mRingtoneUri, null)
            notificationChannel.vibrationPattern = vibrationPattern()
            notificationChannel.lightColor = Color.RED
            if (mNotificationManager != null) {
                mBuilder!!.setChannelId(channelId)
                mNotificationManager!!.createNotificationChannel(notificationChannel)
            }
        }

        NOTIFICATION_ID = NotificationID.id
        mNotificationManager!!.notify(NOTIFICATION_ID, mBuilder!!.build())

    }

    // The method that fetches the image from a given URL
    fun getBitmapfromUrl(imageUrl: String): Bitmap? {
        // Opens an HTTP connection on the calling thread and decodes the response body with
        // BitmapFactory. Any exception, such as a malformed URL or a network failure, is printed
        // and returns null, and decodeStream also returns null for data it cannot decode.
        var image: Bitmap? = null
        try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            image = BitmapFactory.decodeStream(input)
            return image
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * Android vibration patterns alternate wait and vibrate times in milliseconds, starting with a
     * wait. Here that is 100 ms wait, then 200 on, 300 off, 400 on, 500 off, 400 on, 300 off, 200
     * on and 400 off, about 2.8 s in all with 1.2 s of vibration. The single 0 used when vibration
     * is off has no vibrating segment.
     */
    fun vibrationPattern(): LongArray {
        if (SharedPrefManager(this).vibration) {
            return longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
        } else {
            return longArrayOf(0)
        }
    }

    companion object {
        private val TAG = "FCM Messaging"

        /**
         * Both notification builders post on this channel id, suffixed with the tone and vibration
         * choice, so a channel's settings apply to every notification of that choice.
         */
        var NOTIFICATION_CHANNEL_ID = "10001"
            private set

    }


}
