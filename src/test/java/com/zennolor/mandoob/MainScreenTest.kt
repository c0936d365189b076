/*
 * Drives a signed-in delegate's main screen and the notifications screen under Robolectric. It
 * covers the tabs, the side menu, the order badge, pull to refresh, and opening and deleting
 * notifications. Each test starts a new server and signs in through the login screen, leaving the
 * main screen in main. Some tests replace that screen with one reached from the splash or built
 * directly. Helpers open the menu, pull the refresh layout with touch events and scroll rows into
 * view. They move the app's clock with AppHost.pass so that animations and delayed posts run.
 */
package com.zennolor.mandoob

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.model.LatLng
import com.zennolor.mandoob.preferences.SharedPrefManager
import com.zennolor.mandoob.ui.activities.MainActivity
import com.zennolor.mandoob.ui.activities.NotificationsActivity
import com.zennolor.mandoob.ui.activities.OrderActivity
import com.zennolor.mandoob.ui.activities.SplashActivity
import com.zennolor.mandoob.ui.fragments.HomeFragment
import com.zennolor.mandoob.ui.fragments.MyRequestsFragment
import com.zennolor.mandoob.ui.fragments.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The main screen, and the notifications reached from its side menu. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var main: MainActivity

    @Before
    fun signIn() {
        AppHost.startServer()
        main = AppHost.signIn()
    }

    /**
     * The main screen as the launcher opens it for the signed-in delegate: through the splash,
     * which stores the (0, 0) location that the profile tab reads.
     */
    private fun fromLauncher(): MainActivity {
        // 10 s of the app's clock lets the splash run its delayed step and start the next screen,
        // which openNext opens.
        AppHost.open<SplashActivity>(Intent(main, SplashActivity::class.java))
        AppHost.pass(Duration.ofSeconds(10))
        return AppHost.openNext()!!
    }

    /** Opens the side menu with the toolbar's button. */
    private fun openMenu() {
        val toolbar = main.toolbar
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        AppHost.pass(Duration.ofSeconds(1))
    }

    private fun content() = main.supportFragmentManager.findFragmentById(R.id.content)

    /** The notifications list once it holds [count] rows. */
    private fun notifications(screen: NotificationsActivity, count: Int): RecyclerView {
        val list = screen.findViewById<RecyclerView>(R.id.notification_recycle)
        // This fails the test if the rows do not arrive within 10 s of real time.
        assertTrue(AppHost.waitUntil { list.adapter?.itemCount == count })
        return list
    }

    /** Row [i] of [list], scrolled into view. */
    private fun row(list: RecyclerView, i: Int): View {
        list.scrollToPosition(i)
        AppHost.pass(Duration.ofMillis(100))
        // The pass lets the list lay out the scrolled row; without it the holder would be null and
        // the !! would throw.
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * A finger pulls [swipe] down. SwipeRefreshLayout tells its listener at the end of its view
     * animation, which Robolectric never ends (no View.onAnimationEnd), so it is told here.
     */
    private fun pull(swipe: SwipeRefreshLayout) {
        val t = SystemClock.uptimeMillis()
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
        // These are twenty moves from 40 to 610 pixels, all stamped with the same time, far enough
        // down for the layout to start refreshing, as the next assert checks.
        for (y in 40..610 step 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100f, y.toFloat(), 0))
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100f, 610f, 0))
        assertTrue(swipe.isRefreshing)
        // The listener is read from the library's private field, so if that field is renamed,
        // getDeclaredField throws NoSuchFieldException here.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun tabsSideMenuBadgeAndPullToRefresh() {
        main = fromLauncher()
        // the badge of the two current orders (103, 104) on the second tab
        val requestsTab = main.findViewById<View>(R.id.navigation_requests)
        // The badge is found among the tab's visible texts once the orders have loaded.
        assertTrue(AppHost.waitUntil { AppHost.texts(requestsTab).contains("2") })
        // the side menu: the delegate's name, photo and notifications count
        openMenu()
        val count = main.getString(R.string.notifications) + " (5)"
        assertTrue(AppHost.waitUntil { AppHost.texts(main).containsAll(listOf("delegate1", count)) })
        val photo = main.findViewById<ImageView>(R.id.imv_sliding_root_user_profile_image)
        // the server's 96-pixel image (Picasso's batches wait on the app's clock)
        assertTrue(AppHost.waitUntil {
            AppHost.pass(Duration.ofMillis(200))
            (photo.drawable as? BitmapDrawable)?.bitmap?.width == 96
        })
        main.findViewById<View>(R.id.tv_sliding_root_home).performClick()
        AppHost.pass(Duration.ofSeconds(1))
        // Picking the home entry closes the menu, so its entries are no longer shown.
        assertFalse(main.findViewById<View>(R.id.tv_sliding_root_home).isShown)
        // the tabs
        assertEquals(main.getString(R.string.main_page), main.supportActionBar!!.title)
        for ((tab, title, type) in listOf(
            Triple(R.id.navigation_requests, R.string.my_requests, MyRequestsFragment::class.java),
            Triple(R.id.navigation_profile, R.string.profile, ProfileFragment::class.java),
            Triple(R.id.navigation_home, R.string.new_requests, HomeFragment::class.java)
        )) {
            main.findViewById<View>(tab).performClick()
            // With a condition that is never true, waitUntil runs the looper for a fixed two
            // seconds.
            AppHost.waitUntil(2) { false } // the tab's loads arrive
            assertEquals(main.getString(title), main.supportActionBar!!.title)
            // Each tab sets its own title and puts its own fragment type into R.id.content.
            assertTrue(type.isInstance(content()))
        }
        // pull to refresh: the new orders are loaded again after 2 s
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipe_main)
        val before = content()
        pull(swipe)
        AppHost.pass(Duration.ofSeconds(2))
        assertTrue(content() is HomeFragment)
        // The refresh swaps in a new HomeFragment rather than reusing the old one, and it ends the
        // refreshing state.
        assertNotSame(before, content())
        assertFalse(swipe.isRefreshing)
        val list = main.findViewById<RecyclerView>(R.id.main_recycle)
        assertTrue(AppHost.waitUntil { list.adapter?.itemCount == 2 })
    }

    @Test
    fun aRefreshPendingWhenTheScreenStopsRunsWhenItStartsAgain() {
        // This main screen is built with its controller, so the test can pause, stop, start and
        // resume it.
        val screen = Robolectric.buildActivity(MainActivity::class.java, Intent(main, MainActivity::class.java)).setup()
        main = screen.get()
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipe_main)
        val before = content()
        pull(swipe)
        screen.pause().stop()
        // While the screen is stopped, the refresh has not run after 3 s, so the layout is still
        // refreshing.
        AppHost.pass(Duration.ofSeconds(3))
        assertTrue(swipe.isRefreshing)
        screen.start().resume()
        // Once the screen starts again, the held refresh runs within 2 s and replaces the
        // fragment.
        AppHost.pass(Duration.ofSeconds(2))
        assertFalse(swipe.isRefreshing)
        assertNotSame(before, content())
    }

    /** Answers that arrive after their tab was left are dropped. */
    @Test
    fun tabsLeftBeforeTheirAnswers() {
        SharedPrefManager(main).location = LatLng(21.49, 39.19)
        // Every answer comes 500 ms late. Each is empty except countries and nationalities, which
        // get one entry each.
        AppHost.answering(500) { path ->
            val data = if (path.endsWith("countries") || path.endsWith("nationalities")) """[{"id":1,"name":"x"}]""" else "[]"
            """{"status":true,"message":"","data":$data}"""
        }
        main = AppHost.open(Intent(main, MainActivity::class.java))
        // Each tab is left within one looper run, well before its answer arrives.
        for (tab in listOf(R.id.navigation_requests, R.id.navigation_profile, R.id.navigation_home)) {
            main.findViewById<View>(tab).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The home tab, open last, shows its empty state once its answer is handled.
        assertTrue(AppHost.waitUntil { main.findViewById<View>(R.id.nodata)?.isShown == true })
        // One more second lets the late answers for the tabs already left arrive and be handled
        // while the test still runs.
        AppHost.waitUntil(1) { false }
    }

    @Test
    fun notificationsListOpenAnOrderAndDeleteOne() {
        openMenu()
        main.findViewById<View>(R.id.tv_sliding_root_notification).performClick()
        val screen = AppHost.openNext<NotificationsActivity>()!!
        val list = notifications(screen, 5)
        val first = "طلب جديد رقم 101 بانتظار مندوب"
        assertTrue(AppHost.texts(list).containsAll(listOf(first, "2024-05-01 12:11", "تم تسليمك الطلب رقم 104")))
        row(list, 0).performClick()
        assertEquals(101, AppHost.openNext<OrderActivity>()!!.orderId)
        // two deleted before either answer: each answer removes its own row
        val second = "قمت بقبول الطلب رقم 103"
        (0..1).map { row(list, it).findViewById<View>(R.id.imv_delete) }.forEach { it.performClick() }
        assertTrue(AppHost.waitUntil { list.adapter?.itemCount == 3 })
        AppHost.pass(Duration.ofMillis(100))
        assertFalse(AppHost.texts(list).contains(first) || AppHost.texts(list).contains(second))
        // one more (104): the rows left are rebound, 105 seen and the welcome unseen
        row(list, 0).findViewById<View>(R.id.imv_delete).performClick()
        assertTrue(AppHost.waitUntil { list.adapter?.itemCount == 2 })
        AppHost.pass(Duration.ofMillis(100))
        // tv_seen shows on the unseen welcome row and is hidden on 105, after the rebind.
        assertEquals(listOf(false, true), (0..1).map { row(list, it).findViewById<View>(R.id.tv_seen).isShown })
        // the server holds the deletions
        val again = AppHost.open<NotificationsActivity>(Intent(main, NotificationsActivity::class.java))
        assertEquals(listOf("تم الانتهاء من الطلب رقم 105", "مرحباً بك في مندوب"),
            AppHost.texts(notifications(again, 2)).filter { !it.startsWith("20") })
    }

    @Test
    fun notificationsRefusedInASuccessfulAnswerShowTheMessage() {
        // This is a 200 answer with status false; the screen shows its message as a toast.
        AppHost.answering { """{"status":false,"message":"No notifications for now"}""" }
        AppHost.open<NotificationsActivity>(Intent(main, NotificationsActivity::class.java))
        assertTrue(AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == "No notifications for now" })
    }

    @Test
    fun notificationKeysThatOpenAnOrder() {
        val screen = AppHost.open<NotificationsActivity>(Intent(main, NotificationsActivity::class.java))
        val list = notifications(screen, 5)
        // new_order, order, provider_delivered_order_to_delegate, finished_processing_order, mangement
        val opened = (0 until 5).map {
            row(list, it).performClick()
            AppHost.openNext<OrderActivity>()?.orderId
        }
        // The last row's key opens no order.
        assertEquals(listOf(101, 103, 104, 105, null), opened)
    }
}
