/*
 * Robolectric tests that sign in, tap the side menu's contact, about, terms, share and logout
 * items, and check the screens each one opens. Every test starts the local server in the @Before
 * method, and the get helper then reads that server directly. It reads stub/contacts to see what
 * the contact form sent, and it reads api/notifications to see whether a token is still accepted
 * before and after logout. The menu helper always signs in first, so each test runs in a fresh
 * session.
 */
package com.zennolor.mandoob

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zennolor.mandoob.network.RetroWeb
import com.zennolor.mandoob.network.ServiceApi
import com.zennolor.mandoob.preferences.SharedPrefManager
import com.zennolor.mandoob.ui.activities.AboutAppActivity
import com.zennolor.mandoob.ui.activities.ContactUsActivity
import com.zennolor.mandoob.ui.activities.SplashActivity
import com.zennolor.mandoob.ui.activities.TermsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** The side menu's contact us, about, terms, share and log out. */
@RunWith(RobolectricTestRunner::class)
class MenuJobsTest {
    private lateinit var server: String

    @Before
    fun server() {
        server = AppHost.startServer()
    }

    /** Signs in and taps the side menu item [id]; returns the screen it opens. */
    private fun <T : Activity> menu(id: Int): T {
        // The `!!` makes the test fail right here if the tap opened no screen.
        AppHost.signIn().findViewById<View>(id).performClick()
        return AppHost.openNext()!!
    }

    /** The stand-in's HTTP code and body for GET [path] with the authorization [auth]. */
    private fun get(path: String, auth: String = ""): Pair<Int, String> {
        val c = URL(server + path).openConnection() as HttpURLConnection
        // An empty authorization is the default for the stub paths, which need no session.
        c.setRequestProperty("authorization", auth)
        val code = c.responseCode
        // HttpURLConnection throws from inputStream for codes of 400 and above, so those bodies
        // are read from errorStream instead. For example, the 401 after logout is read without an
        // exception.
        return code to (if (code < 400) c.inputStream else c.errorStream).bufferedReader().readText()
    }

    /**
     * Field ids paired with the text typed into them. Each text is later searched for in quotes,
     * as a JSON string value, in what the server recorded.
     */
    private val contactFields = listOf(
        R.id.ed_call_us_username to "Ali Hassan", R.id.ed_call_us_phone to "0500000009",
        R.id.ed_call_us_title to "Late order", R.id.ed_call_us_message to "The family was closed"
    )

    @Test
    fun contactUsSendsTheMessageToTheServer() {
        val contact = menu<ContactUsActivity>(R.id.tv_sliding_root_contactUs)
        contactFields.forEach { (id, text) -> contact.findViewById<EditText>(id).setText(text) }
        contact.findViewById<View>(R.id.btn_contact_send).performClick()
        // Sending counts as done once all four fields have been cleared. Only then is the server's
        // record read.
        assertTrue(AppHost.waitUntil { contactFields.all { contact.findViewById<EditText>(it.first).text.isEmpty() } })
        val held = get("stub/contacts").second
        // The recorded body is the assertion message, so a failure shows what the server actually
        // holds.
        assertTrue(held, contactFields.all { held.contains("\"${it.second}\"") })
    }

    @Test
    fun contactUsAsksForMessageNameMobileTitleInTurnOnTheEmptyField() {
        val contact = menu<ContactUsActivity>(R.id.tv_sliding_root_contactUs)
        val steps = listOf(R.string.write_message, R.string.please_fill_name, R.string.please_fill_mobile_number,
            R.string.please_fill_title)
        // Each pass taps send, expects the error on one empty field, then fills that field. This
        // checks that validation order is message, name, phone, title, so the steps list and the
        // field list must stay index-aligned.
        for ((i, error) in steps.withIndex()) {
            contact.findViewById<View>(R.id.btn_contact_send).performClick()
            val field = contact.findViewById<EditText>(listOf(R.id.ed_call_us_message, R.id.ed_call_us_username,
                R.id.ed_call_us_phone, R.id.ed_call_us_title)[i])
            assertEquals(contact.getString(error), field.error?.toString())
            field.setText("x")
        }
    }

    @Test
    fun aboutShowsTheServersText() {
        val about = menu<AboutAppActivity>(R.id.tv_sliding_root_aboutApp)
        val text = about.findViewById<TextView>(R.id.tv_about_app)
        // The result of waitUntil is not asserted here; if the text never arrives, the
        // assertEquals below fails instead.
        AppHost.waitUntil { text.text.isNotEmpty() }
        assertEquals("تطبيق مندوب يربط الأسر المنتجة بمناديب التوصيل.", text.text.toString())
    }

    @Test
    fun termsShowsTheServersText() {
        val terms = menu<TermsActivity>(R.id.tv_sliding_root_terms)
        val text = terms.findViewById<TextView>(R.id.tv_terms)
        AppHost.waitUntil { text.text.isNotEmpty() }
        assertEquals("يلتزم المندوب بتوصيل الطلبات المقبولة في وقتها وبدفع الاشتراك.", text.text.toString())
    }

    @Test
    fun shareOffersTheStoreLink() {
        AppHost.signIn().findViewById<View>(R.id.tv_sliding_root_share).performClick()
        // Share needs no server. The chooser intent is read from the application's record of
        // started activities.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/details?id=com.zennolor.mandoob"))
    }

    @Test
    fun logoutEndsTheSessionClearsThePreferencesAndRestarts() {
        val main = AppHost.signIn()
        val prefs = SharedPrefManager(main)
        // Rebuilt as "<token_type> <access_token>", the form the authorization header uses.
        val token = prefs.delegateData!!.token!!.let { "${it.token_type} ${it.access_token}" }
        // This proves the token works before logout, so the 401 below can only come from the
        // logout.
        assertEquals(200, get("api/notifications", token).first)
        main.findViewById<View>(R.id.tv_sliding_root_logout).performClick()
        var next: Activity? = null
        // openNext is polled inside the lambda, and the result is kept in next for the checks that
        // follow.
        AppHost.waitUntil { next = AppHost.openNext(); next != null }
        assertTrue(next is SplashActivity)
        assertTrue(main.isFinishing)
        assertFalse(prefs.loginStatus)
        assertNull(prefs.delegateData)
        assertEquals(401, get("api/notifications", token).first)
        // A session the server has already ended (401, no body) is ended here too.
        val again = AppHost.signIn()
        val ended = prefs.delegateData!!.token!!.let { "${it.token_type} ${it.access_token}" }
        // This is a synchronous call through the API with the same token. The server ends the
        // session before the app's own logout is tapped, so that logout meets an already-ended
        // session.
        RetroWeb.getClient().create(ServiceApi::class.java)
            .logOut(ended, "ar", "application/json", "application/x-www-form-urlencoded", "android").execute()
        again.findViewById<View>(R.id.tv_sliding_root_logout).performClick()
        assertTrue(AppHost.waitUntil { AppHost.openNext<Activity>() is SplashActivity })
        assertFalse(prefs.loginStatus)
    }
}
