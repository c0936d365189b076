package com.zennolor.mandoob

import android.app.Activity
import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.mellavex.paymentlib.MellavexPayment
import com.mellavex.paymentlib.PaymentActivity
import com.zennolor.mandoob.preferences.SharedPrefManager
import com.zennolor.mandoob.ui.activities.PaySubscriptionActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** Paying the subscription, from the side menu, through the payment stand-in. */
@RunWith(RobolectricTestRunner::class)
class PaySubscriptionTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        AppHost.startServer()
    }

    /** The side menu's item, once the screen shows the price of settings/social_info. */
    private fun payScreen(): PaySubscriptionActivity {
        val main = AppHost.signIn()
        // The splash stores the phone's location before the login; the screen looks its address up.
        SharedPrefManager(app).location = LatLng(21.49, 39.19)
        main.findViewById<View>(R.id.tv_sliding_root_paySupscruption).performClick()
        val pay = AppHost.openNext<PaySubscriptionActivity>()!!
        // The price is shown in Arabic-Indic digits, so the check uses them as well.
        assertTrue(AppHost.waitUntil { "١٥٠٫٠٠ ر.س" in AppHost.texts(pay) })
        return pay
    }

    /** The card button, OK on the confirmation, "Pay" on the payment screen, and its answer back. */
    private fun payByCard(pay: Activity) {
        pay.findViewById<View>(R.id.btn_pay_useing_creditCard).performClick()
        tapText(dialogWith("حسنا"), "حسنا")
        // The payment screen is started for a result. The test opens it itself and hands its
        // result back to the pay screen, because Robolectric does not pass results between
        // activities.
        val started = shadowOf(pay).nextStartedActivityForResult
        val payment = AppHost.open<Activity>(started.intent)
        tapText(payment.window.decorView, "Pay")
        shadowOf(pay).receiveResult(started.intent, shadowOf(payment).resultCode, shadowOf(payment).resultIntent)
    }

    /** Whether the screen's last start was the payment screen. */
    private fun paymentOpened(pay: Activity) =
        shadowOf(pay).nextStartedActivityForResult?.intent?.component?.className == PaymentActivity::class.java.name

    private fun payments() = URL(System.getProperty("mandoob.server") + "stub/payments").readText()

    @Test
    fun subscriptionIsPaidByCard() {
        val pay = payScreen()
        pay.findViewById<View>(R.id.txv_pay_payment_type).performClick()
        tapText(dialogWith("الاسم: ربع سنوي"), "الاسم: ربع سنوي")
        // 270 is the quarterly price, and it is the amount the recorded payment must carry.
        assertTrue("ربع سنوي (٢٧٠٫٠٠)" in AppHost.texts(pay))
        payByCard(pay)
        // No paid answer is set yet, so the first attempt fails with 624 in the dialog and no
        // transaction is recorded.
        assertTrue(AppHost.texts(dialogWith("Failure")).any { "624" in it })
        assertFalse(payments().contains("transaction_id"))
        tapText(dialogWith("Failure"), "حسنا")
        // Makes the next payment answer paid, with transaction T123.
        MellavexPayment.testAnswerPaid("T123")
        payByCard(pay)
        dialogWith("تم تجديد الاشتراك بنجاح")
        // Only the paid attempt is recorded: the quarterly 270.0, type_id 0 and its transaction.
        assertTrue(payments().contains("\"amount\":270.0,\"type\":\"pay_of_the_delegate_subscription\",\"type_id\":0,\"transaction_id\":\"T123\""))
    }

    @Test
    fun cardPaymentNeedsConfirmationAndEmail() {
        val pay = payScreen()
        pay.findViewById<View>(R.id.btn_pay_useing_creditCard).performClick()
        // Cancelling the confirmation stops before any payment screen opens.
        tapText(dialogWith("إلغاء"), "إلغاء")
        assertFalse(paymentOpened(pay))
        // A delegate with no email is told so, and no payment screen opens.
        val prefs = SharedPrefManager(app)
        // Gives the stored delegate an empty email before the next try.
        prefs.delegateData = prefs.delegateData!!.apply { email = "" }
        pay.findViewById<View>(R.id.btn_pay_useing_creditCard).performClick()
        tapText(dialogWith("حسنا"), "حسنا")
        dialogWith(app.getString(R.string.emailRequird))
        assertFalse(paymentOpened(pay))
    }
}
