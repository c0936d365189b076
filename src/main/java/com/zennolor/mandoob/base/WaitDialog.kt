package com.zennolor.mandoob.base

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView

import com.zennolor.mandoob.R

/**
 * The one progress dialog of a screen or fragment; it cannot be cancelled by the user.
 */
class WaitDialog(context: Context) : Dialog(context) {

    init {
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_progress)
        setCancelable(false)
    }

    fun show(text: String) {
        // The message is set on every show, so one dialog serves different texts.
        findViewById<TextView>(R.id.tv_progress_message).text = text
        show()
    }
}
