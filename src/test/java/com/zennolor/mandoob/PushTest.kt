/*
 * Runs the app's Firebase messaging service under Robolectric and checks the notifications it
 * posts. push hands one RemoteMessage to a newly created service and returns the one notification
 * it posted. channel gives the channel that holds its sound and vibration, and target gives the
 * Intent that a tap would start. Each test signs in or not, pushes, then checks the title,
 * picture, tone, pattern and the target screen.
 */
package com.zennolor.mandoob

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.zennolor.mandoob.fcm.MyFirebaseMessagingService
import com.zennolor.mandoob.ui.activities.MainActivity
import com.zennolor.mandoob.ui.activities.MangementMessageActivity
import com.zennolor.mandoob.ui.activities.OrderActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The notification that the push service posts for a message with [data]. */
fun push(vararg data: Pair<String, String>): Notification = push(RemoteMessage.Builder("x").setData(mapOf(*data)).build())

/**
 * All notifications are cancelled before the message is handed over, so single() sees only what
 * this message posted; it throws when the service posts none or more than one, which fails the
 * test.
 */
fun push(message: RemoteMessage): Notification {
    val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
    manager.cancelAll()
    Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(message)
    return shadowOf(manager).allNotifications.single()
}

/** The channel of [notification], which gives its sound and vibration. */
fun channel(notification: Notification): NotificationChannel = RuntimeEnvironment.getApplication()
    .getSystemService(NotificationManager::class.java).getNotificationChannel(notification.channelId)

/** The intent that a tap on [notification] starts. */
fun target(notification: Notification): Intent = shadowOf(notification.contentIntent).savedIntent

val TONE: Uri = Uri.parse("android.resource://com.zennolor.mandoob/raw/notification")
val PATTERN = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

/** Push messages. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    // Base URL from AppHost.startServer; image URLs are built by appending a path under images/ to
    // it.
    private lateinit var server: String

    @Before
    fun server() {
        server = AppHost.startServer()
    }

    @Test
    fun anOrderPushShowsItsImageAndOpensTheOrder() {
        AppHost.signIn()
        val n = push("title" to "New order", "body" to "Order 101 waits", "key" to "new_order", "order_id" to "101",
            "image_url" to server + "images/order_101.png")
        assertEquals("New order", n.extras.getString(Notification.EXTRA_TITLE))
        // A picture is expected only here, signed in with an image_url; the logged-out loop below
        // also sends an image_url and expects none.
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE))
        assertEquals(TONE, channel(n).sound)
        assertArrayEquals(PATTERN, channel(n).vibrationPattern)
        // A second order's notification leaves the first one's order as it was.
        val second = push("title" to "New order", "body" to "Order 102 waits", "key" to "new_order", "order_id" to "102")
        assertEquals(102, target(second).getIntExtra("orderId", 0))
        // target(n) is read only after the second push, so the client check below runs on the
        // first notification's intent as it stands once another was posted.
        val order = AppHost.open<OrderActivity>(target(n))
        val client = order.findViewById<TextView>(R.id.tV_order_client_name)
        // waitUntil polls, as the name may be filled in after the screen opens.
        assertTrue(AppHost.waitUntil { client.text.toString() == "Sara Ahmed" })
    }

    @Test
    fun aNotificationOnlyMessageIsShownAndOpensTheMainScreen() {
        AppHost.signIn()
        val n = push(RemoteMessage(Bundle().apply {
            // gcm.n.e set to 1 marks the bundle as a notification message, so title and body come
            // from gcm.n.title and gcm.n.body, and the data has no key.
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Hello")
            putString("gcm.n.body", "Welcome back")
        }))
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Welcome back", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(MainActivity::class.java.name, target(n).component!!.className)
    }

    @Test
    fun aManagementPushOpensTheMessage() {
        AppHost.signIn()
        val n = push("title" to "Management", "body" to "Renew your subscription", "key" to "mangement")
        val screen = AppHost.open<MangementMessageActivity>(target(n))
        assertTrue(AppHost.texts(screen).contains("Renew your subscription"))
        // Its own start helper gives no message: the screen opens empty.
        MangementMessageActivity().startActivity(screen)
        val empty = AppHost.openNext<MangementMessageActivity>()!!
        assertEquals("", empty.findViewById<TextView>(R.id.tv_mangement_message).text.toString())
    }

    @Test
    fun eachKeyOpensItsScreenWhenLoggedInAndTheMainScreenWhenLoggedOut() {
        // Expected screen per key once signed in: order and the unknown other go to MainActivity,
        // mangement to its message screen, the rest to OrderActivity.
        val keys = mapOf(
            "order" to MainActivity::class, "new_order" to OrderActivity::class,
            "finished_processing_order" to OrderActivity::class,
            "provider_delivered_order_to_delegate" to OrderActivity::class,
            "user_finish_order" to OrderActivity::class, "mangement" to MangementMessageActivity::class,
            "other" to MainActivity::class
        )
        // Before signIn every key, whatever the map gives, opens MainActivity with isManagement
        // true, and its image_url is not shown as a picture.
        for (key in keys.keys) {
            val n = push("title" to "t", "body" to "b", "key" to key, "order_id" to "103", "image_url" to server + "images/x.png")
            assertEquals(MainActivity::class.java.name, target(n).component!!.className)
            assertTrue(target(n).getBooleanExtra("isManagement", false))
            assertNull(n.extras.get(Notification.EXTRA_PICTURE))
        }
        AppHost.signIn()
        for ((key, screen) in keys) {
            val n = push("title" to "t", "body" to "b", "key" to key, "order_id" to "103")
            assertNull(n.extras.get(Notification.EXTRA_PICTURE))
            val intent = target(n)
            // The key is the assertion message, so a failure names it; orderId 103 is checked only
            // where the target is OrderActivity.
            assertEquals(key, screen.java.name, intent.component!!.className)
            if (screen == OrderActivity::class) assertEquals(103, intent.getIntExtra("orderId", 0))
        }
    }
}
