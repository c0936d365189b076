/*
 * Checks the launch path and the login screen under Robolectric against the stub server.
 * splashToEnd starts the launcher intent, lets ten seconds pass on the splash and returns the
 * activity started next. The tests use it before and after signIn. They walk the login form
 * through its empty-field errors, a wrong password and a right one. They also grant the location
 * permission by hand to see the GPS prompt.
 */
package com.zennolor.mandoob

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zennolor.mandoob.app.Constant
import com.zennolor.mandoob.ui.activities.LoginActivity
import com.zennolor.mandoob.ui.activities.MainActivity
import com.zennolor.mandoob.ui.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The start, and logging in. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        AppHost.startServer()
    }

    private fun splashToEnd(): Activity? {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertTrue(AppHost.open<Activity>(launch) is SplashActivity)
        // The splash is expected to move on within these ten seconds; openNext then gives the
        // activity it started, or null.
        AppHost.pass(Duration.ofSeconds(10))
        return AppHost.openNext()
    }

    @Test
    fun newInstallReachesLoginAndLoggedInReachesMain() {
        val login = splashToEnd()
        assertTrue(login is LoginActivity)
        assertTrue(AppHost.texts(login!!).contains(login.getString(R.string.login)))
        AppHost.signIn()
        assertTrue(splashToEnd() is MainActivity)
    }

    @Test
    fun loginFlagsEmptyFieldsShowsServerMessageAndOpensMain() {
        val login = AppHost.open<LoginActivity>(Intent(app, LoginActivity::class.java))
        val phone = login.findViewById<EditText>(R.id.ed_login_phone)
        val password = login.findViewById<EditText>(R.id.ed_login_pasword)
        val button = login.findViewById<View>(R.id.btn_login)
        button.performClick()
        // Only the first empty field is flagged: with both empty the phone gets the error and the
        // password none.
        assertEquals(login.getString(R.string.please_fill_mobile_number), phone.error?.toString())
        assertNull(password.error)
        phone.setText(AppHost.MOBILE)
        button.performClick()
        assertEquals(login.getString(R.string.please_fill_password), password.error?.toString())
        password.setText("wrong1")
        button.performClick()
        AppHost.waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // This is the stub server's Arabic 401 text for a wrong mobile or password, which it sends
        // unless the request's lang header asks for English.
        assertTrue(AppHost.texts(dialog.window!!.decorView).contains("رقم الجوال أو كلمة المرور غير صحيحة"))
        // A failed login starts no screen.
        assertNull(AppHost.openNext<Activity>())
        dialog.dismiss()
        password.setText(AppHost.PASSWORD)
        button.performClick()
        var main: Activity? = null
        // openNext is polled inside waitUntil, keeping the first activity found.
        AppHost.waitUntil { main = AppHost.openNext(); main != null }
        assertTrue(main is MainActivity)
        assertTrue(AppHost.noPasswordInUrls("/login"))
    }

    @Test
    fun loginReadsTheLocationOnceThePermissionIsGranted() {
        // GPS is turned off so that reading the location ends in a prompt the test can see.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val login = AppHost.open<LoginActivity>(Intent(app, LoginActivity::class.java))
        val request = shadowOf(login).lastRequestedPermission
        assertEquals(Constant.RequestPermission.GPSEnabling, request.requestCode)
        // Robolectric records the request without answering it: grantPermissions makes later
        // permission checks pass, and the result callback is then called by hand with every
        // permission granted.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // The location is read: with the GPS off, the user is asked to turn it on.
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
        assertTrue(dialog?.isShowing == true)
        assertTrue(AppHost.texts(dialog!!.window!!.decorView).contains(login.getString(R.string.your_gps_not_enabled)))
    }
}
