/*
 * Lets the user choose the app language and how notifications alert them, keeping both choices in
 * the two preference managers. initializeComponents checks the options that match the stored
 * values. The save button writes back whichever options are checked and then opens another screen:
 * SplashActivity after a language choice, MainActivity after an alert choice.
 */
package com.zennolor.mandoob.ui.activities

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.zennolor.mandoob.R
import com.zennolor.mandoob.base.ParentActivity

import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : ParentActivity() {
    override fun getLayoutResource() = R.layout.activity_setting


    override fun initializeComponents() {
        setToolbarTitle(resources.getString(R.string.settings))
        // Three alert options map onto two booleans: vibration only, tone only, or any other
        // combination, including both false, which selects tone with vibration.
        if (mSharedPrefManager.vibration && !mSharedPrefManager.ringTone) {
            notifi_vibration.isChecked = true
            notif_tone.isChecked = false
            notifi_tone_vibration.isChecked = false
        } else if (!mSharedPrefManager.vibration && mSharedPrefManager.ringTone) {
            notifi_vibration.isChecked = false
            notif_tone.isChecked = true
            notifi_tone_vibration.isChecked = false
        } else {
            notifi_vibration.isChecked = false
            notif_tone.isChecked = false
            notifi_tone_vibration.isChecked = true
        }

        when {
            mLanguagePrefManager.getAppLanguage() == "en" -> {
                lang_english.isChecked = true
            }
            mLanguagePrefManager.getAppLanguage() == "ar" -> {
                lang_arabic.isChecked = true
            }
        }
        btn_setting_save.setOnClickListener {
            savSettings()
        }


    }

    // Each checked option is handled in turn, language first, then alert mode; each one writes its
    // preferences and then starts its target screen with this activity as the launcher.
    fun savSettings() {
        if (lang_english.isChecked) {
           mLanguagePrefManager.setAppLanguage("en")
            SplashActivity().startActivity(this)
        }
        if (lang_arabic.isChecked) {
            mLanguagePrefManager.setAppLanguage("ar")
            SplashActivity().startActivity(this)
        }
        if (notif_tone.isChecked) {
            mSharedPrefManager.ringTone = true
            mSharedPrefManager.vibration = false
            MainActivity().startActivity(this)

        }
        if (notifi_vibration.isChecked) {
            mSharedPrefManager.ringTone = false
            mSharedPrefManager.vibration = true
            MainActivity().startActivity(this)
        }

        if (notifi_tone_vibration.isChecked) {
            mSharedPrefManager.ringTone = true
            mSharedPrefManager.vibration = true
            MainActivity().startActivity(this)
        }
    }

    override fun isEnableToolbar() = true

    override fun isEnableBack() = true

    override fun isFullScreen() = false

    override fun hideInputType() = false

    override fun isRecycle() = false
    // Called on an instance to open the settings screen from the given activity.
    fun startActivity(mAppCompatActivity: AppCompatActivity) {
        val intent = Intent(mAppCompatActivity, SettingActivity::class.java)
        mAppCompatActivity.startActivity(intent)
    }

}
