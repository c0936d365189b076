package com.zennolor.mandoob

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zennolor.mandoob.network.RetroWeb
import com.zennolor.mandoob.network.ServiceApi
import com.zennolor.mandoob.preferences.SharedPrefManager
import com.zennolor.mandoob.ui.activities.LocationActivity
import com.zennolor.mandoob.ui.activities.LoginActivity
import com.zennolor.mandoob.ui.activities.MainActivity
import com.zennolor.mandoob.utils.PermissionUtils
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.util.Base64

/** Taps the view showing [text] under [root], or its nearest parent that takes taps. */
internal fun tapText(root: View, text: String) {
    // A depth-first search in child order; the first view whose whole text equals text wins.
    fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    var v = find(root)
    // Walks up to the first ancestor with a click listener, since the matching text is often
    // inside a tappable row. The !! below fails when nothing is found.
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    v!!.performClick()
}

/** The window of the latest dialog, once it shows [text]. */
internal fun dialogWith(text: String): View {
    assertTrue(text, AppHost.waitUntil {
        // isShowing skips a dismissed dialog that is still the latest one.
        ShadowDialog.getLatestDialog()?.let { it.isShowing && text in AppHost.texts(it.window!!.decorView) } == true
    })
    return ShadowDialog.getLatestDialog().window!!.decorView
}

/** The profile, its password mode and the location screen it opens. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = SharedPrefManager(app)
    /**
     * These bytes serve as the picked photo and are compared with what the server later serves
     * back.
     */
    private val png = Base64.getDecoder()
        .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

    @Before
    fun server() {
        AppHost.startServer()
    }

    /** Signs in and opens the third tab, once its country and nationality are loaded. */
    private fun profile(): MainActivity {
        val main = AppHost.signIn()
        // The splash stores the phone's location before the login; signIn starts at the login.
        prefs.location = LatLng(21.49, 39.19)
        // The tab is left once the home list's answer is in.
        assertTrue(AppHost.waitUntil { main.findViewById<RecyclerView>(R.id.main_recycle)?.adapter != null })
        // Setting selectedItemId switches the tab just as a tap would.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_profile
        assertTrue(AppHost.waitUntil { AppHost.texts(main).containsAll(listOf("السعودية", "سعودي")) })
        return main
    }

    private fun tap(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** The text of the toast that [action] leads to, or null when none comes in [seconds]. */
    private fun toastAfter(seconds: Long = 10, action: () -> Unit): String? {
        // Counting toasts, rather than reading the latest text, tells a new toast apart from an
        // earlier one with the same text.
        val count = ShadowToast.shownToastCount()
        action()
        // Null means no new toast came within the given seconds.
        return if (AppHost.waitUntil(seconds) { ShadowToast.shownToastCount() > count }) ShadowToast.getTextOfLatestToast() else null
    }

    private fun pick(main: Activity, label: Int, item: String) {
        tap(main, label)
        tapText(dialogWith(item), item)
        // The label shows the item that was picked.
        assertEquals(item, main.findViewById<TextView>(label).text.toString())
    }

    private fun text(activity: Activity, id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    @Test
    fun profileIsShownEditedAndSaved() {
        val main = profile()
        assertTrue(AppHost.texts(main).containsAll(listOf("delegate1", "delegate1@example.com", "0500000001", "1234567890", "الرياض")))
        tap(main, R.id.imv_profile_edit)
        text(main, R.id.ed_profile_username, "delegate9")
        pick(main, R.id.txv_profile_country_value, "مصر")
        pick(main, R.id.txv_profile_city_value, "القاهرة")
        pick(main, R.id.txv_profile_nationality_value, "أردني")
        assertEquals("تم تحديث الملف الشخصي", toastAfter { tap(main, R.id.btn_profile_edit) })
        // The profile opened anew (from the side menu's name) shows the delegate the server answered with.
        val before = main.findViewById<View>(R.id.ed_profile_username)
        tap(main, R.id.tv_sliding_root_profile_username)
        assertTrue(AppHost.waitUntil { main.findViewById<View>(R.id.ed_profile_username) !== before && AppHost.texts(main).containsAll(listOf("delegate9", "مصر", "القاهرة", "أردني")) })
        // The stored location went with the save: the server gives it as the delegate's on order 103.
        val details = URL(System.getProperty("mandoob.server") + "api/delegate/order/103/details").openConnection()
        details.setRequestProperty("authorization", prefs.token)
        assertTrue(details.getInputStream().reader().readText().contains("\"delegate_location\":{\"lat\":21.49,\"lng\":39.19}"))

        // Again with a new photo, picked from the gallery.
        shadowOf(app).grantPermissions(*PermissionUtils.IMAGE_PERMISSIONS)
        val photo = File(app.cacheDir, "me.png").apply { writeBytes(png) }
        tap(main, R.id.imv_profile_edit)
        tap(main, R.id.imv_profile_image)
        val chooser = shadowOf(main).nextStartedActivityForResult.intent
        // Returns the file's URI as the gallery's answer.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertEquals("تم تحديث الملف الشخصي", toastAfter { tap(main, R.id.btn_profile_edit) })
        // The stored image URL serves back exactly the bytes that were sent.
        assertArrayEquals(png, URL(prefs.delegateData!!.profile_image).readBytes())
    }

    @Test
    fun profileIsLockedUntilEditAndShowsServerRefusals() {
        val main = profile()
        val username = main.findViewById<EditText>(R.id.ed_profile_username)
        // Read-only: the fields are locked; the location and the save button do nothing.
        assertFalse(username.isEnabled)
        tap(main, R.id.tv_profile_my_location)
        // In read-only mode the location tap opens no screen.
        assertNull(AppHost.openNext<Activity>())
        // One second is enough to see that save shows no toast.
        assertNull(toastAfter(1) { tap(main, R.id.btn_profile_edit) })
        // Editing: a username taken by another delegate (HTTP 500), then the server's own message.
        tap(main, R.id.imv_profile_edit)
        assertTrue(username.isEnabled)
        val license = MultipartBody.Part.createFormData("license_image", "l.png", png.toRequestBody())
        // Another delegate is registered directly as "other", so the rename below collides with
        // it.
        RetroWeb.getClient().create(ServiceApi::class.java)
            .registerNoImage("ar", "other", "0500000002", "123456".toRequestBody(), "", "2", license, "android", "", 1, 1).execute()
        username.setText("other")
        assertEquals(app.getString(R.string.username_exist), toastAfter { tap(main, R.id.btn_profile_edit) })
        username.setText("")
        // An empty username reaches the server, and the server's message is shown as it is.
        assertEquals("الحقل username مطلوب", toastAfter { tap(main, R.id.btn_profile_edit) })
        // A refusal keeps the profile editable.
        assertTrue(username.isEnabled)
    }

    @Test
    fun passwordIsChangedFromProfile() {
        val main = profile()
        tap(main, R.id.imv_profile_editPassword)
        text(main, R.id.ed_profile_oldPassword, AppHost.PASSWORD)
        text(main, R.id.ed_profile_newPassword, "654321")
        text(main, R.id.ed_profile_confirmPassword, "654321")
        tap(main, R.id.btn_profile_edit)
        // A successful change finishes the main screen.
        assertTrue(AppHost.waitUntil { main.isFinishing })
        // The password must travel in the request body, never in a URL.
        assertTrue(AppHost.noPasswordInUrls("/password/update"))
        // The new password now logs in.
        val login = AppHost.open<LoginActivity>(Intent(app, LoginActivity::class.java))
        text(login, R.id.ed_login_phone, AppHost.MOBILE)
        text(login, R.id.ed_login_pasword, "654321")
        tap(login, R.id.btn_login)
        assertTrue(AppHost.waitUntil { AppHost.openNext<Activity>() is MainActivity })
    }

    @Test
    fun passwordModeChecksInOrderAndToggles() {
        val main = profile()
        val old = main.findViewById<EditText>(R.id.ed_profile_oldPassword)
        val new = main.findViewById<EditText>(R.id.ed_profile_newPassword)
        val confirm = main.findViewById<EditText>(R.id.ed_profile_confirmPassword)
        tap(main, R.id.imv_profile_editPassword)
        assertTrue(old.isShown && new.isShown && confirm.isShown)
        assertFalse(main.findViewById<View>(R.id.ed_profile_password).isShown)
        // The profile edit is shut while the password form is open.
        tap(main, R.id.imv_profile_edit)
        assertFalse(main.findViewById<View>(R.id.ed_profile_username).isEnabled)
        // Old, then new, then their match; nothing is sent until all pass.
        val fill = app.getString(R.string.please_fill_password)
        // Nothing is sent while a check fails, so no toast comes.
        assertNull(toastAfter(1) { tap(main, R.id.btn_profile_edit) })
        assertEquals(fill, old.error?.toString())
        // Only the first failing field gets an error.
        assertNull(new.error)
        old.setText("000000")
        tap(main, R.id.btn_profile_edit)
        assertEquals(fill, new.error?.toString())
        new.setText("654321")
        confirm.setText("654322")
        assertNull(toastAfter(1) { tap(main, R.id.btn_profile_edit) })
        assertEquals(app.getString(R.string.password_not_matches), confirm.error?.toString())
        // A wrong old password: the server's message, and the screen stays.
        confirm.setText("654321")
        assertEquals("كلمة المرور القديمة غير صحيحة", toastAfter { tap(main, R.id.btn_profile_edit) })
        assertFalse(main.isFinishing)
        // The same icon closes the form, and the profile edit opens again.
        tap(main, R.id.imv_profile_editPassword)
        assertFalse(old.isShown)
        assertTrue(main.findViewById<View>(R.id.ed_profile_password).isShown)
        tap(main, R.id.imv_profile_edit)
        assertTrue(main.findViewById<View>(R.id.ed_profile_username).isEnabled)
    }

    @Test
    fun locationScreenOpensFromProfileEdit() {
        val main = profile()
        tap(main, R.id.imv_profile_edit)
        tap(main, R.id.tv_profile_my_location)
        val location = AppHost.openNext<LocationActivity>()!!
        // No Google Play services here: the map fragment is in place but onMapReady never comes, so
        // no point can be tapped; the button then closes the screen, keeping the stored location.
        assertTrue(location.supportFragmentManager.findFragmentById(R.id.location_map) is SupportMapFragment)
        tap(location, R.id.btn_change_location)
        assertTrue(location.isFinishing)
        // The stored location is unchanged after the button closes the screen.
        assertEquals(LatLng(21.49, 39.19), prefs.location)
    }
}
