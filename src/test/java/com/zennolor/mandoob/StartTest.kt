package com.zennolor.mandoob

import android.content.Intent
import android.widget.EditText
import com.zennolor.mandoob.ui.activities.LoginActivity
import com.zennolor.mandoob.ui.activities.MainActivity
import com.zennolor.mandoob.ui.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Duration

/** Jobs 1 and 2: the start, and logging in. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        AppHost.startServer()
    }

    private fun splashToEnd(): Any? {
        AppHost.open<SplashActivity>(Intent(app, SplashActivity::class.java))
        AppHost.pass(Duration.ofSeconds(10))
        return AppHost.openNext()
    }

    @Test
    fun newInstallReachesLoginAndLoggedInReachesMain() {
        assertTrue(splashToEnd() is LoginActivity)
        AppHost.signIn()
        assertTrue(splashToEnd() is MainActivity)
    }

    @Test
    fun loginFlagsEmptyFieldsAndShowsServerMessage() {
        val login = AppHost.open<LoginActivity>(Intent(app, LoginActivity::class.java))
        val phone = login.findViewById<EditText>(R.id.ed_login_phone)
        val password = login.findViewById<EditText>(R.id.ed_login_pasword)
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        assertTrue(phone.error != null)
        phone.setText(AppHost.MOBILE)
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        assertTrue(password.error != null)
        password.setText("wrong")
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        AppHost.waitUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog() != dialog && org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        println(AppHost.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView))
    }
}
