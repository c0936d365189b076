/*
 * Drives the account screens end to end under Robolectric against a local test server. It covers
 * registering with pickers and images, activating with the SMS code the server prints, logging in,
 * and the three-step password reset with its resend countdown. Private helpers tap, type and read
 * views by id, and run the main looper until the next screen opens. They also answer list dialogs
 * and the image chooser as a person would. The later tests walk each form's checks in the order
 * the screens apply them, one failing field at a time.
 */
package com.zennolor.mandoob

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zennolor.mandoob.preferences.SharedPrefManager
import com.zennolor.mandoob.ui.activities.ActivationActivity
import com.zennolor.mandoob.ui.activities.ForgetPasswordActivity
import com.zennolor.mandoob.ui.activities.LoginActivity
import com.zennolor.mandoob.ui.activities.MainActivity
import com.zennolor.mandoob.ui.activities.RegisterActivity
import com.zennolor.mandoob.ui.views.ListDialog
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
import java.time.Duration

/** Register, activate, reset the password; then the checks and branches they rest on. */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * This runs before each test and starts a new server process with a new printed log, so the
     * codes and request lines read later come from this test only.
     */
    @Before
    fun server() {
        AppHost.startServer()
    }

    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).isShown

    /** Taps [id] and waits for the screen the app opens. */
    private fun <T : Activity> tapToNext(a: Activity, id: Int): T {
        tap(a, id)
        var next: T? = null
        // This runs the main looper for up to 10 seconds, until openNext yields one of the app's
        // own screens; system screens are passed over.
        AppHost.waitUntil { next = AppHost.openNext(); next != null }
        // If nothing opened in time, next is still null and the !! throws, so the test fails at
        // the tap that should have moved on.
        return next!!
    }

    /** Taps [id], then the list dialog's row [row]. */
    private fun pick(a: Activity, id: Int, row: Int) {
        tap(a, id)
        // The row is not tapped until the list dialog is showing.
        AppHost.waitUntil { (ShadowDialog.getLatestDialog() as? ListDialog)?.isShowing == true }
        // getChildAt counts only the list's laid-out children, so it matches the list position
        // only while the list is scrolled to its top.
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_dialog_list).getChildAt(row).performClick()
    }

    /** Taps [id] and answers the image chooser with a small image file, as the gallery would. */
    private fun pickImage(a: Activity, id: Int) {
        tap(a, id)
        // This is the chooser that the tap started. Its intent is what receiveResult needs to
        // route the answer back to the activity.
        val request = shadowOf(a).nextStartedActivityForResult
        // nanoTime keeps the two picks in fill in separate files.
        val file = File(app.cacheDir, "image${System.nanoTime()}.png")
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** The register screen, reached from login, with the images allowed. */
    private fun registerScreen(): RegisterActivity {
        // The storage permissions are granted before the screen opens, so the image taps find them
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return tapToNext(AppHost.open(Intent(app, LoginActivity::class.java)), R.id.tv_login_creat_account)
    }

    /** Fills the whole form (Egypt, Cairo, Egyptian; both images) for [mobile]. */
    private fun fill(r: RegisterActivity, mobile: String) {
        type(r, R.id.ed_register_username, "user$mobile")
        type(r, R.id.ed_register_phone, mobile)
        type(r, R.id.ed_register_email, "$mobile@example.com")
        type(r, R.id.ed_register_identity, "9876543210")
        type(r, R.id.ed_register_pasword, "secret1")
        type(r, R.id.ed_register_confirmPassword, "secret1")
        // Country is picked before city, as the city picker asks for a country first. Rows 1, 0
        // and 1 give the texts that registerReachesActivation asserts.
        pick(r, R.id.edt_register_country, 1)
        pick(r, R.id.edt_register_city, 0)
        pick(r, R.id.edt_register_nationality, 1)
        pickImage(r, R.id.imv_register_addImage)
        pickImage(r, R.id.ed_register_driving)
    }

    private fun logIn(mobile: String, password: String): Activity {
        // Each call gets a fresh login screen. tapToNext returns whatever the app opens:
        // MainActivity for an activated account, ActivationActivity for one not yet activated.
        val login = AppHost.open<LoginActivity>(Intent(app, LoginActivity::class.java))
        type(login, R.id.ed_login_phone, mobile)
        type(login, R.id.ed_login_pasword, password)
        return tapToNext(login, R.id.btn_login)
    }

    @Test
    fun registerReachesActivation() {
        val r = registerScreen()
        fill(r, "0500000002")
        assertEquals(listOf("مصر", "القاهرة", "مصري", r.getString(R.string.license_image_chosen)),
            listOf(R.id.edt_register_country, R.id.edt_register_city, R.id.edt_register_nationality, R.id.ed_register_driving).map { text(r, it) })
        assertTrue(tapToNext<Activity>(r, R.id.btn_register) is ActivationActivity)
        // The register screen finishes itself once it opens activation.
        assertTrue(r.isFinishing)
        // The server logs the register request; its query must carry no password.
        assertTrue(AppHost.noPasswordInUrls("/register"))
    }

    @Test
    fun activateWithTheCodeThenLogIn() {
        val r = registerScreen()
        fill(r, "0500000002")
        val activation = tapToNext<ActivationActivity>(r, R.id.btn_register)
        // The code shows up in the server's output only after the request is handled, so the test
        // waits for it; last takes the newest.
        AppHost.waitUntil { AppHost.smsCodes("0500000002").isNotEmpty() }
        type(activation, R.id.ed_activation_code, AppHost.smsCodes("0500000002").last())
        assertTrue(tapToNext<Activity>(activation, R.id.btn_active) is LoginActivity)
        assertTrue(logIn("0500000002", "secret1") is MainActivity)
        val delegate = SharedPrefManager(app).delegateData!!
        assertEquals("user0500000002", delegate.username)
        // Logging in stores the delegate in the preferences, with the avatar path the server gave
        // the uploaded image.
        assertTrue(delegate.profile_image!!.contains("/images/avatar_"))
    }

    @Test
    fun resetPasswordInThreeStepsWithResendCountdown() {
        val reset = tapToNext<ForgetPasswordActivity>(AppHost.open(Intent(app, LoginActivity::class.java)), R.id.tv_login_forgetPassword)
        type(reset, R.id.ed_forget_phone, AppHost.MOBILE)
        tap(reset, R.id.btn_restPassword)
        AppHost.waitUntil { shown(reset, R.id.ed_forget_confCode) }
        assertEquals(reset.getString(R.string.enter_confirmation_code_send_to_your_mobile), text(reset, R.id.tv_forget_enterMobile))
        // This is the first value read after the looper ran; the range 58 to 60 leaves room for
        // ticks that have already happened.
        val countdown = text(reset, R.id.tv_resend_code).toInt()
        assertTrue(countdown in 58..60)
        tap(reset, R.id.tv_resend_code)
        // While the countdown runs, a tap on resend only shows a toast.
        assertEquals("مش شغال", ShadowToast.getTextOfLatestToast())
        AppHost.pass(Duration.ofSeconds(30))
        // After 30 s of the app's clock, the countdown is still above zero and lower than the
        // first read.
        assertTrue(text(reset, R.id.tv_resend_code).toInt() in 1 until countdown)
        AppHost.pass(Duration.ofSeconds(30))
        // After 60 s in all, the resend label replaces the number, and a tap now sends a second
        // code.
        assertEquals(reset.getString(R.string.resend), text(reset, R.id.tv_resend_code))
        tap(reset, R.id.tv_resend_code)
        assertTrue(AppHost.waitUntil { AppHost.smsCodes(AppHost.MOBILE).size == 2 })
        type(reset, R.id.ed_forget_confCode, AppHost.smsCodes(AppHost.MOBILE).last())
        tap(reset, R.id.btn_restPassword)
        AppHost.waitUntil { shown(reset, R.id.ed_forget_password) }
        // In the third step the code field and the resend label are hidden, and the button turns
        // into save.
        assertFalse(shown(reset, R.id.ed_forget_confCode) || shown(reset, R.id.tv_resend_code))
        assertEquals(reset.getString(R.string.save_changes), text(reset, R.id.btn_restPassword))
        type(reset, R.id.ed_forget_password, "newpass")
        type(reset, R.id.ed_forget_confirmPassword, "newpass")
        assertTrue(tapToNext<Activity>(reset, R.id.btn_restPassword) is LoginActivity)
        // As with register, the new password stays out of the change request's query; logging in
        // with it below proves the server stored it.
        assertTrue(AppHost.noPasswordInUrls("/password/change"))
        assertTrue(logIn(AppHost.MOBILE, "newpass") is MainActivity)
    }

    /** The register form's checks, first failing first; then a mobile the server already has. */
    @Test
    fun registerChecksInOrder() {
        val r = registerScreen()
        // flags taps register and expects the message as the field's error; tells expects it as
        // the latest toast instead.
        fun flags(field: Int, message: Int) {
            tap(r, R.id.btn_register)
            assertEquals(r.getString(message), r.findViewById<EditText>(field).error?.toString())
        }
        fun tells(message: Int) {
            tap(r, R.id.btn_register)
            assertEquals(r.getString(message), ShadowToast.getTextOfLatestToast())
        }
        flags(R.id.ed_register_username, R.string.please_fill_name)
        // Only the first failing check is shown, so the empty password is not flagged yet.
        assertNull(r.findViewById<EditText>(R.id.ed_register_pasword).error)
        type(r, R.id.ed_register_username, "newuser")
        flags(R.id.ed_register_pasword, R.string.please_fill_password)
        type(r, R.id.ed_register_pasword, "abc")
        flags(R.id.ed_register_confirmPassword, R.string.please_fill_confirm)
        type(r, R.id.ed_register_confirmPassword, "abd")
        flags(R.id.ed_register_confirmPassword, R.string.password_not_matches)
        type(r, R.id.ed_register_confirmPassword, "abc")
        // Two matching three-letter passwords fail only the length check, which comes after the
        // empty and match checks.
        flags(R.id.ed_register_pasword, R.string.password_less_six_letters)
        type(r, R.id.ed_register_pasword, "secret1")
        type(r, R.id.ed_register_confirmPassword, "secret1")
        // Mobile is checked after all the password checks. Email is never typed, and no check
        // stops at it.
        flags(R.id.ed_register_phone, R.string.please_filll_phone)
        type(r, R.id.ed_register_phone, AppHost.MOBILE)
        tells(R.string.choose_your_country_please)
        tap(r, R.id.edt_register_city)
        // Tapping city before any country shows the country toast instead of a list.
        assertEquals(r.getString(R.string.choose_your_country_please), ShadowToast.getTextOfLatestToast())
        pick(r, R.id.edt_register_country, 0)
        tells(R.string.choose_your_city_please)
        pick(r, R.id.edt_register_city, 2)
        assertEquals("الدمام", text(r, R.id.edt_register_city))
        // Another country drops the city picked for the first.
        pick(r, R.id.edt_register_country, 1)
        // Changing the country clears the city text, so the city check fails again until a city of
        // the new country is picked.
        assertEquals("", text(r, R.id.edt_register_city))
        tells(R.string.choose_your_city_please)
        pick(r, R.id.edt_register_country, 0)
        pick(r, R.id.edt_register_city, 2)
        tells(R.string.choose_your_nationality_please)
        pick(r, R.id.edt_register_nationality, 0)
        type(r, R.id.ed_register_identity, "9876543210")
        // With identity typed, the next check is the licence image. The profile image is never
        // picked, and no check stops at it.
        flags(R.id.ed_register_driving, R.string.license_image)
        pickImage(r, R.id.ed_register_driving)
        tap(r, R.id.btn_register)
        // Every local check passes now, so the form goes to the server. The server already holds
        // AppHost.MOBILE and its refusal is shown in an alert dialog.
        AppHost.waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("رقم الجوال مستخدم من قبل"))
        assertNull(AppHost.openNext<Activity>())
    }

    /** Activation: an empty or wrong code keeps the screen; logging in before activating opens it. */
    @Test
    fun activationBranches() {
        val r = registerScreen()
        fill(r, "0500000003")
        val activation = tapToNext<ActivationActivity>(r, R.id.btn_register)
        tap(activation, R.id.btn_active)
        assertEquals(activation.getString(R.string.activation_code),
            activation.findViewById<EditText>(R.id.ed_activation_code).error?.toString())
        type(activation, R.id.ed_activation_code, "wrong")
        tap(activation, R.id.btn_active)
        // A wrong code gets the server's message as a toast, and the screen stays.
        AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == "كود التفعيل غير صحيح" }
        assertEquals("كود التفعيل غير صحيح", ShadowToast.getTextOfLatestToast())
        assertNull(AppHost.openNext<Activity>())
        // This account was registered but never activated, so logging in opens activation with the
        // server's message.
        assertTrue(logIn("0500000003", "secret1") is ActivationActivity)
        assertEquals("لم تقوم بتفعيل جوالك حتى الان", ShadowToast.getTextOfLatestToast())
    }

    /** Reset: each step stays where it is until the server agrees; the new password's checks. */
    @Test
    fun resetStepsBranches() {
        val reset = AppHost.open<ForgetPasswordActivity>(Intent(app, ForgetPasswordActivity::class.java))
        // toastAfterTap runs the looper until the server's message is the latest toast.
        fun toastAfterTap(message: String) {
            tap(reset, R.id.btn_restPassword)
            AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == message }
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        fun flags(field: Int, message: Int) {
            tap(reset, R.id.btn_restPassword)
            assertEquals(reset.getString(message), reset.findViewById<EditText>(field).error?.toString())
        }
        flags(R.id.ed_forget_phone, R.string.please_fill_mobile_number)
        type(reset, R.id.ed_forget_phone, "0599999999")
        // A mobile the server does not hold keeps the first step, so the code field stays hidden.
        toastAfterTap("لا يوجد حساب بهذا الجوال")
        assertFalse(shown(reset, R.id.ed_forget_confCode))
        type(reset, R.id.ed_forget_phone, AppHost.MOBILE)
        tap(reset, R.id.btn_restPassword)
        AppHost.waitUntil { shown(reset, R.id.ed_forget_confCode) }
        type(reset, R.id.ed_forget_confCode, "wrong")
        toastAfterTap("الكود غير صحيح")
        assertFalse(shown(reset, R.id.ed_forget_password))
        // This is the code sent by the first accepted tap; the wait covers output still on its
        // way.
        AppHost.waitUntil { AppHost.smsCodes(AppHost.MOBILE).isNotEmpty() }
        type(reset, R.id.ed_forget_confCode, AppHost.smsCodes(AppHost.MOBILE).last())
        tap(reset, R.id.btn_restPassword)
        AppHost.waitUntil { shown(reset, R.id.ed_forget_password) }
        // The new password's checks run in the same order as the register form's: empty,
        // confirmation empty, match, then length.
        flags(R.id.ed_forget_password, R.string.please_fill_password)
        type(reset, R.id.ed_forget_password, "abc")
        flags(R.id.ed_forget_confirmPassword, R.string.please_fill_confirm)
        type(reset, R.id.ed_forget_confirmPassword, "abd")
        flags(R.id.ed_forget_confirmPassword, R.string.password_not_matches)
        type(reset, R.id.ed_forget_confirmPassword, "abc")
        flags(R.id.ed_forget_password, R.string.password_less_six_letters)
        // No check in the third step passed, so no screen opened.
        assertNull(AppHost.openNext<Activity>())
    }
}
