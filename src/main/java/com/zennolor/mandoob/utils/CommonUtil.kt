package com.zennolor.mandoob.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.util.Log
import android.widget.Toast

import com.zennolor.mandoob.R

import java.io.IOException
import java.util.Locale

class CommonUtil {
    companion object {
        private const val TAG = "Mandoob"

        fun makeToast(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        /**
         * Tells the user why a request failed: no connection for an I/O failure, a general error
         * otherwise.
         */
        fun handleException(context: Context, t: Throwable) {
            // Logged with the stack trace before the toast, so the cause is kept even when the
            // message shown is general.
            Log.e(TAG, "request failed", t)
            // Timeouts and lost connections arrive as IOException. Other errors, such as a Gson
            // parse failure, get the general message.
            if (t is IOException) {
                makeToast(context, context.getString(R.string.no_internet_connection))
            } else {
                makeToast(context, context.getString(R.string.something_went_wrong))
            }
        }

        fun PrintLogE(message: String) {
            Log.e(TAG, message)
        }

        /**
         * Offers the app's store link to other apps.
         */
        fun ShareApp(context: Context) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(
                Intent.EXTRA_TEXT,
                context.getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=" + context.packageName
            )
            // From a non-activity context this needs FLAG_ACTIVITY_NEW_TASK, which
            // AppController.startActivity adds.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_app)))
        }

        /**
         * Applies the language ("ar" or "en") to the activity's resources, with its layout direction.
         */
        fun setConfig(language: String, activity: Activity) {
            val locale = Locale(language)
            // This also changes the default locale for number and date formatting across the whole
            // process.
            Locale.setDefault(locale)
            val config = Configuration(activity.resources.configuration)
            // setLocale also sets the layout direction, so "ar" lays screens out right to left.
            config.setLocale(locale)
            activity.resources.updateConfiguration(config, activity.resources.displayMetrics)
        }
    }
}
