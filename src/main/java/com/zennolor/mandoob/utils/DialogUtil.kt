package com.zennolor.mandoob.utils

import android.app.Activity

import androidx.appcompat.app.AlertDialog

import com.zennolor.mandoob.R

object DialogUtil {

    /**
     * An error dialog with one OK button that closes it.
     */
    fun showCustomErrorDialog(activity: Activity, title: String, message: String) {
        // The activity must still be running; showing a dialog on a finished one throws
        // BadTokenException.
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
