/*
 * Robolectric tests of the new-orders and current-orders lists, the order screen, and accepting
 * and finishing an order. Every test starts the server and signs in first, keeping the main screen
 * in main. The helpers build on each other: list waits until a RecyclerView holds an exact count,
 * order opens OrderActivity with an orderId extra and waits for its details, and accept runs
 * order, the button, and the confirmation dialog. The tests rely on the server's data: orders 101
 * and 102 are new, 103 and 104 are current, and 105 is finished. Accepting an order changes that
 * data, so later list counts in the same test follow from earlier accepts.
 */
package com.zennolor.mandoob

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennolor.mandoob.models.DelegatetModel
import com.zennolor.mandoob.models.LocationModel
import com.zennolor.mandoob.models.ProviderModel
import com.zennolor.mandoob.preferences.SharedPrefManager
import com.zennolor.mandoob.ui.activities.DeliveryMapActivity
import com.zennolor.mandoob.ui.activities.MainActivity
import com.zennolor.mandoob.ui.activities.OrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** The new and the current orders, an order's details, accepting and finishing it, its map. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    /**
     * The application context used to build the intents that open OrderActivity.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    @Before
    fun signIn() {
        AppHost.startServer()
        main = AppHost.signIn()
    }

    /** The list [id] of [screen] once it holds [count] orders. */
    private fun list(screen: Activity, id: Int, count: Int): RecyclerView {
        // The view or its adapter may still be null while the screen loads, hence the safe calls.
        // The count must match exactly; for example, the home list holds 2 at start.
        assertTrue(AppHost.waitUntil { screen.findViewById<RecyclerView>(id)?.adapter?.itemCount == count })
        return screen.findViewById(id)
    }

    /**
     * The label, a space and the id, as each list row shows it; this gives a row's text for order
     * 101.
     */
    private fun number(id: Int) = main.getString(R.string.order_number2) + " " + id

    /** The screen of order [id], opened as the lists and notifications open it, with its details shown. */
    private fun order(id: Int): OrderActivity {
        // The extra key orderId is the one the lists and notifications use.
        val order = AppHost.open<OrderActivity>(Intent(app, OrderActivity::class.java).putExtra("orderId", id))
        // Waiting for the number field means the server's details have been shown before the
        // caller reads any text.
        assertTrue(AppHost.waitUntil { order.findViewById<TextView>(R.id.tv_order_orderNumber2).text == "$id" })
        return order
    }

    private fun button(order: Activity) = order.findViewById<Button>(R.id.btn_accept_order)

    /** Accepts order [id] on its screen and returns the main screen that the dialog's button opens. */
    private fun accept(id: Int): MainActivity {
        button(order(id)).performClick()
        // The dialog appears only after the server answers, so the test waits for its tv_main view
        // to exist.
        assertTrue(AppHost.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_main) != null })
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(AppHost.texts(dialog.window!!.decorView).contains(main.getString(R.string.order_accepted)))
        dialog.findViewById<View>(R.id.tv_main).performClick()
        // The `!!` fails the test if tapping the dialog opened nothing.
        return AppHost.openNext()!!
    }

    @Test
    fun newOrdersListOpensTheTappedOrder() {
        val list = list(main, R.id.main_recycle, 2)
        assertTrue(AppHost.texts(list).containsAll(listOf(number(101), "Sara Ahmed", number(102), "Khalid Omar")))
        // Row index 1 is the second row, order 102, which the opened screen's orderId must match.
        list.getChildAt(1).performClick()
        assertEquals(102, AppHost.openNext<OrderActivity>()!!.orderId)
    }

    @Test
    fun myCurrentOrdersList() {
        // The home list is waited for before switching to the requests tab.
        list(main, R.id.main_recycle, 2)
        main.findViewById<View>(R.id.navigation_requests).performClick()
        val texts = AppHost.texts(list(main, R.id.requests_recycle, 2))
        assertTrue(texts.containsAll(listOf(number(103), number(104))))
        // Order 105 is finished, so it must not appear among the current orders.
        assertFalse(texts.contains(number(105)))
    }

    @Test
    fun orderDetailsWithProductsAndAdditions() {
        val texts = AppHost.texts(order(101))
        assertTrue(texts.containsAll(listOf("Sara Ahmed", "0540000001", "Umm Fahad", "0530000001", "2024-05-01 12:10")))
        assertTrue(texts.containsAll(listOf("2 كبسة", "45.0 ر.س", "سلطة", "5.0 ر.س", "1 لبن", "6.0 ر.س")))
        // delivery 15 and 2 × (45 + 5) + 6 of products
        assertTrue(texts.containsAll(listOf("15.0 ر.س", "121.0 ر.س")))
        // The screen's own start helper names no order: order 0, which the server does not have.
        OrderActivity().startActivity(main)
        // Started with no extra, the screen's orderId comes out as 0.
        assertEquals(0, AppHost.openNext<OrderActivity>()!!.orderId)
        // The toast carries the server's not-found answer for order 0.
        assertTrue(AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == "الطلب غير موجود" })
    }

    @Test
    fun acceptAnOrder() {
        // After accepting 101, one new order (102) is left and three are current (101, 103, 104).
        val next = accept(101)
        val texts = AppHost.texts(list(next, R.id.main_recycle, 1))
        assertTrue(texts.contains(number(102)))
        assertFalse(texts.contains(number(101)))
        next.findViewById<View>(R.id.navigation_requests).performClick()
        assertTrue(AppHost.texts(list(next, R.id.requests_recycle, 3)).contains(number(101)))
    }

    @Test
    fun finishAnOrder() {
        val button = button(order(103))
        button.performClick()
        // The button is disabled once the server confirms the finish; the test waits for that.
        assertTrue(AppHost.waitUntil { !button.isEnabled })
        assertEquals(main.getString(R.string.finished), button.text)
        assertEquals("تم إنهاء الطلب", ShadowToast.getTextOfLatestToast())
        // Reopening order 103 loads its details again and must show the delivered status.
        assertTrue(AppHost.texts(order(103)).contains("تم توصيل الطلب"))
    }

    /** The map draws nothing here (no Google Play services: onMapReady is never called); the screen opens with its data. */
    @Test
    fun deliveryMapOfAnOrder() {
        order(101).findViewById<View>(R.id.imv_order_map).performClick()
        val map = AppHost.openNext<DeliveryMapActivity>()!!
        assertEquals(map.getString(R.string.order_map), map.supportActionBar!!.title)
        assertNotNull(map.supportFragmentManager.findFragmentById(R.id.delivery_map))
        assertEquals("Sara Ahmed", (map.intent.getSerializableExtra("user") as DelegatetModel).username)
        assertEquals("Umm Fahad", (map.intent.getSerializableExtra("provider") as ProviderModel).username)
        // This checks the user's latitude and the provider's longitude, to a tolerance of 1e-9.
        assertEquals(24.72, (map.intent.getSerializableExtra("userLocation") as LocationModel).lat, 1e-9)
        assertEquals(46.66, (map.intent.getSerializableExtra("providerLocation") as LocationModel).lng, 1e-9)
    }

    @Test
    fun orderButtonFollowsTheStatusKey() {
        // waiting for a delegate: accept, with the status hidden
        val waiting = order(101)
        // Order 101 is waiting for a delegate, so the button offers accept and the status layout
        // is hidden.
        assertEquals(main.getString(R.string.accept_order), button(waiting).text)
        assertFalse(waiting.findViewById<View>(R.id.statuesLayout).isShown)
        // accepted by the delegate, or handed over by the family: finish
        for (id in listOf(103, 104)) {
            val order = order(id)
            assertEquals(main.getString(R.string.order_finish), button(order).text)
            assertTrue(button(order).isEnabled && order.findViewById<View>(R.id.statuesLayout).isShown)
        }
        // finished: nothing more to do
        val finished = order(105)
        assertEquals(main.getString(R.string.finished), button(finished).text)
        // Order 105 shows finished with a disabled button.
        assertFalse(button(finished).isEnabled)
    }

    /** A refusal that comes with HTTP 200 shows the server's message. */
    @Test
    fun acceptAndFinishRefusedInASuccessfulAnswer() {
        // The stored token is sent as the authorization header exactly as stored.
        val token = SharedPrefManager(app).token
        // The real details of 101 and 103 are fetched before the answers are replaced, so the new
        // handler can still serve them unchanged.
        val details = listOf(101, 103).associateWith { id ->
            URL(System.getProperty("mandoob.server") + "api/delegate/order/$id/details").openConnection()
                .apply { setRequestProperty("authorization", token) }.getInputStream().reader().readText()
        }
        // With a leading slash, "/api/delegate/order/101/details" splits into "", "api",
        // "delegate", "order", "101", "details", so index 4 is the id.
        AppHost.answering { path ->
            val id = path.split("/")[4].toInt()
            // Any other path for these orders, such as accept or finish, gets status false with
            // that order's message.
            if (path.endsWith("/details")) details.getValue(id) else """{"status":false,"message":"Refused $id"}"""
        }
        for (id in listOf(101, 103)) {
            button(order(id)).performClick()
            // The toast must show the server's own message for the order just tapped.
            assertTrue(AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == "Refused $id" })
        }
    }

    @Test
    fun newOrdersListWithNoOrderLeftShowsNoData() {
        accept(101)
        // Accepting both new orders leaves the new-orders list empty.
        val next = accept(102)
        assertTrue(AppHost.waitUntil { next.findViewById<View>(R.id.nodata).isShown })
        // With no orders left, the no-data view is shown and the list is hidden.
        assertFalse(next.findViewById<View>(R.id.main_recycle).isShown)
    }
}
