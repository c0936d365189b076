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
        // Reading extras throws if the activity is started without any extras; the "Message" value
        // defaults to "" and is shown.
        tv_mangement_message.text = intent?.extras!!.getString("Message","")
    }

    /**
     * Starts the screen with no extras, which the extras read in initializeComponents does not
     * accept.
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
