/*
 * Drives SettingActivity's radio buttons and save button and checks the effects. The language
 * choice restarts the app in that language and is stored in LanguagePrefManager. The tone and
 * vibration choice is checked again on reopening, and it shows in the channel of the next push,
 * read with PushTest's push and channel.
 */
package com.zennolor.mandoob

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import com.zennolor.mandoob.preferences.LanguagePrefManager
import com.zennolor.mandoob.ui.activities.MainActivity
import com.zennolor.mandoob.ui.activities.SettingActivity
import com.zennolor.mandoob.ui.activities.SplashActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The settings, language and notification tone / vibration. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        AppHost.startServer()
    }

    /**
     * Each call opens a new SettingActivity, so a button found checked there comes from the stored
     * choice, not from the screen that saved it.
     */
    private fun settings() = AppHost.open<SettingActivity>(Intent(app, SettingActivity::class.java))

    /** Opens the settings, checks the radio button [id] and saves. */
    private fun save(id: Int) = settings().run {
        findViewById<RadioButton>(id).performClick()
        findViewById<View>(R.id.btn_setting_save).performClick()
    }

    @Test
    fun choosingEnglishRestartsTheAppInEnglish() {
        val main = AppHost.signIn()
        // Before the change the main screen is in Arabic, so English labels after the restart come
        // from the saved choice.
        assertTrue(AppHost.texts(main).contains("الرئيسية"))
        main.findViewById<View>(R.id.tv_sliding_root_setting).performClick()
        val settings = AppHost.openNext<SettingActivity>()!!
        settings.findViewById<RadioButton>(R.id.lang_english).performClick()
        settings.findViewById<View>(R.id.btn_setting_save).performClick()
        val restarted = AppHost.openNext<MainActivity>()!!
        val english = listOf("Main page", "New requests", "Profile", "Preparing the order and searching for a delegate")
        assertTrue(AppHost.waitUntil { AppHost.texts(restarted).containsAll(english) })
        assertTrue(AppHost.openNext<Activity>() is SplashActivity)
    }

    @Test
    fun eachChoiceIsStoredShownAgainAndUsedByThePush() {
        // Expected sound and vibration pattern per choice: tone only gives TONE with a pattern of
        // just 0, vibration only gives no sound with PATTERN, and both give both.
        val choices = listOf(
            R.id.notif_tone to (TONE to longArrayOf(0)),
            R.id.notifi_vibration to (null to PATTERN),
            R.id.notifi_tone_vibration to (TONE to PATTERN)
        )
        for ((button, sound) in choices) {
            save(button)
            assertTrue(settings().findViewById<RadioButton>(button).isChecked)
            val n = push("title" to "t", "body" to "b", "key" to "order")
            assertEquals(sound.first, channel(n).sound)
            assertArrayEquals(sound.second, channel(n).vibrationPattern)
        }
        for ((button, language) in listOf(R.id.lang_english to "en", R.id.lang_arabic to "ar")) {
            save(button)
            assertEquals(language, LanguagePrefManager(app).appLanguage)
            assertTrue(settings().findViewById<RadioButton>(button).isChecked)
        }
    }
}
