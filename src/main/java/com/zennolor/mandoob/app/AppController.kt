package com.zennolor.mandoob.app

import android.app.Application
import android.content.Context
import android.content.Intent

class AppController : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before any activity is created, so code reading the companion's mContext never hits
        // an uninitialized lateinit.
        mContext = this
    }

    /**
     * An activity started from the application context needs a task of its own.
     */
    override fun startActivity(intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        super.startActivity(intent)
    }

    companion object {
        /** The application, set when it starts. */
        lateinit var mContext: Context
    }
}
