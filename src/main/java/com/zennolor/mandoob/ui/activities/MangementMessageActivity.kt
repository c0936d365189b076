package com.zennolor.mandoob.ui.activities

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.zennolor.mandoob.R
import com.zennolor.mandoob.base.ParentActivity

import kotlinx.android.synthetic.main.activity_mangment_message.*

class MangementMessageActivity : ParentActivity() {


    override fun isEnableToolbar(): Boolean = true
    override fun isEnableBack(): Boolean = true
    override fun isRecycle(): Boolean = false
    override fun isFullScreen(): Boolean = false
    override fun hideInputType(): Boolean = false
    override fun getLayoutResource(): Int = R.layout.activity_mangment_message



    override fun initializeComponents() {
        setToolbarTitle(resources.getString(R.string.management_message))
        // The "Message" value is shown; without it, or without any extras, nothing is.
        tv_mangement_message.text = intent?.extras?.getString("Message","")
    }

    /**
     * Starts the screen with no extras, so it shows no message.
     */
    fun startActivity(mAppCompatActivity: AppCompatActivity) {
        mAppCompatActivity.startActivity(
            Intent(
                mAppCompatActivity,
                MangementMessageActivity::class.java
            )
        )
    }
}
